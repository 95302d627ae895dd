/*
 * Models the events a discover screen can raise as one sealed hierarchy, so a `when` over an
 * intent can cover every case exhaustively.
 */
package com.pritelor.library.feature.discover.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState
import com.pritelor.library.feature.schedule.api.domain.model.AuthState

sealed class DiscoverViewIntent {
    /**
     * The screen id is nullable, so a load may be requested without one.
     */
    data class Load(
        val discoverScreenId: String?,
    ) : DiscoverViewIntent()

    data object ViewStarted : DiscoverViewIntent()

    data object ViewStopped : DiscoverViewIntent()

    data class Action(
        val actionModel: ActionModel,
    ) : DiscoverViewIntent()

    /**
     * Carries two actions together: the take-over action and the action that follows it.
     */
    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
    ) : DiscoverViewIntent()

    /**
     * Holds both the new status and the status for undoing it, plus the current journey UI state;
     * undo defaults to false.
     */
    data class AttendeeJourneyChecklistStatus(
        val activityId: String,
        val activityTitle: String = "",
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val attendeeJourneyUiState: AttendeeJourneyUiState,
        val maxVisibleCount: Int,
        val undo: Boolean = false,
    ) : DiscoverViewIntent()

    /**
     * Wraps an authentication state change.
     */
    data class AuthChange(
        val state: AuthState,
    ) : DiscoverViewIntent()
}
