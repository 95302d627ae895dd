/*
 * Lists the intents the schedule list accepts: loading with a sessions filter, running or
 * consuming actions, updating the list position and waiting.
 */
package com.pritelor.library.feature.schedule.view.intent

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.mvi.intent.MviIntent

sealed class MviScheduleListIntent : MviIntent {

    data class Load(
        val filter: SessionsFilter
    ) : MviScheduleListIntent()

    data class Action(
        val actionModel: ActionModel
    ) : MviScheduleListIntent()

    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel
    ) : MviScheduleListIntent()

    data class UpdateListPosition(
        val position: Int? = null
    ) : MviScheduleListIntent()

    object Wait : MviScheduleListIntent()
}
