package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The activities of a checklist after a status change, keyed by the checklist's id.
 */
data class ActivityStatusUpdates(
    val listId: String,
    val activities: List<AttendeeJourneyActivity>
)

/**
 * Carries status changes made on one screen (an activity's details, Discover More) to the other
 * Discover screens showing the same checklist. The updates are shared by every instance, as each
 * screen builds its own.
 */
open class CollectActivityStatusUpdatesUseCase(
    protected val filter: FilterAttendeeJourneyActivities
) {
    /** Publishes the checklist [listId]'s activities after a change. */
    open suspend fun updateActivityStatus(listId: String, activities: List<AttendeeJourneyActivity>) {
        updates.emit(ActivityStatusUpdates(listId, activities))
    }

    /** Hands each later change to [collector], the activities filtered as this screen lists them. */
    open suspend fun collectActivityUpdates(collector: suspend (ActivityStatusUpdates) -> Unit) {
        updates.collect { update ->
            collector(update.copy(activities = filter.filterActivities(activities = update.activities)))
        }
    }

    companion object {
        private val updates = MutableSharedFlow<ActivityStatusUpdates>(extraBufferCapacity = 16)
    }
}
