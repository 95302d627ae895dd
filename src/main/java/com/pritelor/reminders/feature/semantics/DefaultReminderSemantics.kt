/*
 * Supplies the reminder texts from settings, falling back to bundled string resources. Two of the
 * texts are format strings whose placeholder is filled with the given time frame.
 */
package com.pritelor.reminders.feature.semantics

import com.pritelor.reminders.R
import com.selbero.azimov.Settings

/**
 * Each text is looked up under a settings key and falls back to a bundled string resource when
 * that key is not set.
 */
class DefaultReminderSemantics : ReminderSemantics {

    override fun reminderOn(): String =
        Settings.requireString("SEMANTICS_reminders_action_on", R.string.SEMANTICS_reminders_action_on)

    override fun reminderOff(): String =
        Settings.requireString("SEMANTICS_reminders_action_off", R.string.SEMANTICS_reminders_action_off)

    override fun reminderDisabled(): String =
        Settings.requireString("SEMANTICS_reminders_action_disabled", R.string.SEMANTICS_reminders_action_disabled)

    /**
     * The looked-up text goes through String.format with the time frame as its one argument, so a
     * %s in it is replaced by, say, "15". A text without a placeholder comes back unchanged.
     */
    override fun reminderSetSuccessMessage(timeframe: String): String =
        Settings.requireString("SEMANTICS_reminders_set_message", R.string.SEMANTICS_reminders_set_message)
            .format(timeframe)

    override fun reminderRemovedMessage(): String =
        Settings.requireString("SEMANTICS_reminders_removed_message", R.string.SEMANTICS_reminders_removed_message)

    override fun reminderNotificationMessage(timeframe: String): String =
        Settings.requireString("SEMANTICS_reminders_notification_message", R.string.SEMANTICS_reminders_notification_message)
            .format(timeframe)
}
