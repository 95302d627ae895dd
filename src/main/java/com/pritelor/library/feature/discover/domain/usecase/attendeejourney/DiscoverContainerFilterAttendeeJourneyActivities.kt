/*
 * Keeps only the activities that pass activitiesFilter, preserving their order. A non-null count
 * then keeps the first count of them, and a null count returns every match.
 */
package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.util.activitiesFilter

internal open class DiscoverContainerFilterAttendeeJourneyActivities : FilterAttendeeJourneyActivities {
    override fun filterActivities(
        count: Int?,
        activities: List<AttendeeJourneyActivity>
    ): List<AttendeeJourneyActivity> {
        val filteredActivities = activities.filter { activity ->
            activity.activitiesFilter()
        }
        // take returns the whole list when count exceeds its size, and throws for a negative
        // count.
        return count?.let { count ->
            filteredActivities.take(count)
        } ?: filteredActivities
    }
}
