package com.pritelor.reminders.action

/**
 * States of a reminder action: Unset before it loads, Toggle when it can be tapped, Loading while
 * it changes, Success/Error after a change, and the notification permission states.
 */
sealed class ReminderActionState {
    object Unset : ReminderActionState()
    object Toggle : ReminderActionState()
    object Loading : ReminderActionState()
    object PermissionMissing : ReminderActionState()
    object PermissionHandled : ReminderActionState()
    data class Success(val message: String?) : ReminderActionState()
    data class Error(val reason: Throwable?) : ReminderActionState()
}
