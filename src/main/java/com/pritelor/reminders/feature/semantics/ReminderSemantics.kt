package com.pritelor.reminders.feature.semantics

/**
 * Texts of the reminder action and its notifications.
 */
interface ReminderSemantics {

    fun reminderOn(): String

    fun reminderOff(): String

    fun reminderDisabled(): String

    /**
     * Shown once a reminder is set; [timeframe] is the minutes before the session it fires.
     */
    fun reminderSetSuccessMessage(timeframe: String): String

    fun reminderRemovedMessage(): String

    /**
     * Text of the notification for a session starting in [timeframe] minutes.
     */
    fun reminderNotificationMessage(timeframe: String): String
}
