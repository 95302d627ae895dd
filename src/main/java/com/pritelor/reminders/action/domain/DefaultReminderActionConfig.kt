package com.pritelor.reminders.action.domain

import com.selbero.azimov.Settings

/**
 * Reads the reminder time frame from the setting CONFIG_reminders_default_timeframe (minutes),
 * 15 when it is not set.
 */
open class DefaultReminderActionConfig : ReminderActionConfig {

    override fun reminderDefaultTimeframe(): Long =
        Settings.getInt("CONFIG_reminders_default_timeframe", DEFAULT_TIMEFRAME).toLong()

    private companion object {
        const val DEFAULT_TIMEFRAME = 15
    }
}
