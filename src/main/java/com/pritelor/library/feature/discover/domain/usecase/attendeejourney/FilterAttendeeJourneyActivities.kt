/*
 * Contract for narrowing an activity list; count is optional and defaults to null when omitted.
 */
package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity

interface FilterAttendeeJourneyActivities {
    fun filterActivities(
        count: Int? = null,
        activities: List<AttendeeJourneyActivity>
    ): List<AttendeeJourneyActivity>
}
