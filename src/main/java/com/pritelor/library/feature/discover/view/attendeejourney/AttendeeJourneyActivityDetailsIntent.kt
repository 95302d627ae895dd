package com.pritelor.library.feature.discover.view.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsUiState

/**
 * What the activity details screen asks of its view model.
 */
sealed class AttendeeJourneyActivityDetailsIntent {
    /** Load the activity [activityId] of the checklist [listId]. */
    data class Load(val activityId: String, val listId: String) : AttendeeJourneyActivityDetailsIntent()

    /**
     * Set the activity's status to [activityStatus]; [undoActivityStatus] is the status an undo
     * returns to, [undo] marks the change as an undo itself.
     */
    data class ChangeActivityStatus(
        val activityId: String,
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val attendeeJourneyUiState: AttendeeJourneyActivityDetailsUiState,
        val source: String?,
        val undo: Boolean = false,
    ) : AttendeeJourneyActivityDetailsIntent()
}
