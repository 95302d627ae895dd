/*
 * Lists the intents the schedule screen accepts: loading, running an action, a take-over action
 * paired with its next action, and position, auth and filter changes; data-carrying intents get
 * field-based equality from their data class.
 */
package com.pritelor.library.feature.schedule.view.intent

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.mvi.intent.MviIntent

sealed class MviScheduleIntent : MviIntent {

    object Load : MviScheduleIntent()

    data class Action(
        val actionModel: ActionModel
    ) : MviScheduleIntent()

    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel
    ) : MviScheduleIntent()

    data class UpdatePosition(val position: PositionViewModel) : MviScheduleIntent()

    data class AuthChange(val state: AuthState) : MviScheduleIntent()

    class FilterChange : MviScheduleIntent()

    // Intents without data (e.g. FilterChange) are equal when they are of the same type
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Data classes generate their own equals, so this type check decides equality only for
         * Load and FilterChange.
         */
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes by class so it agrees with equals.
        return javaClass.hashCode()
    }
}
