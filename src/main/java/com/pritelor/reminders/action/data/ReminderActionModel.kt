/*
 * Pairs a session's reminder with the action's display state, and exposes the reminder's object
 * identifier and the reminder action type so that the action framework can match the model to its
 * object and its provider.
 */
package com.pritelor.reminders.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.ReminderActionType
import com.pritelor.reminders.feature.data.model.Reminder

/**
 * The reminder action of one session.
 */
data class ReminderActionModel(
    val reminder: Reminder,
    val state: ReminderActionState,
) : ActionModel {

    override val objectIdentifier: ObjectIdentifier = reminder.objectIdentifier

    override val type: ActionType = ReminderActionType
}
