/*
 * Assembles the reminder action's parts for the actions registry from the services the
 * RemindersComponent holds: a view adapter with the reminder texts, a take-over render with the
 * notification helper, an invoke use case and a source over the reminder repository. Every part
 * except the type is built lazily on first read and then reused.
 */
package com.pritelor.reminders.action

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.reminders.RemindersComponent
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.action.data.ReminderActionSource
import com.pritelor.reminders.action.domain.ReminderActionUseCase
import com.pritelor.reminders.action.view.ReminderActionTakeOverRender
import com.pritelor.reminders.action.view.ReminderActionViewAdapter

/**
 * The reminder action's parts, built from the [RemindersComponent].
 */
open class ReminderActionProvider(
    private val context: Context,
    private val component: RemindersComponent
) : ActionProvider<ReminderActionModel> {

    /**
     * The reminder models report this same object as their type, which ties them to these parts.
     */
    override val type: ActionType = ReminderActionType

    override val actionViewAdapter: ActionViewAdapter<ReminderActionModel> by lazy {
        ReminderActionViewAdapter(context, component.reminderSemantics)
    }

    override val actionTakeOverRender: ActionTakeOverRender<ReminderActionModel> by lazy {
        ReminderActionTakeOverRender(component.reminderPushNotificationHelper)
    }

    /**
     * The invoke use case takes the texts and notification helper from the same component as the
     * view adapter and render, plus the reminder use case and config.
     */
    override val actionInvokeUseCase: ActionInvokeUseCase<ReminderActionModel> by lazy {
        ReminderActionUseCase(
            component.reminderUseCase,
            component.reminderActionConfig,
            component.reminderSemantics,
            component.reminderPushNotificationHelper
        )
    }

    override val actionSource: ActionSource<ReminderActionModel> by lazy {
        ReminderActionSource(component.reminderRepository)
    }

}
