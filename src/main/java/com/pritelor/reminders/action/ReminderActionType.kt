package com.pritelor.reminders.action

import com.pritelor.actions.api.ActionType

/**
 * Action type of the session reminder.
 */
object ReminderActionType : ActionType {

    override fun getName(): String = "reminders"
}
