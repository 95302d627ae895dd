package com.pritelor.reminders.action.domain

/**
 * Settings of the reminder action.
 */
interface ReminderActionConfig {

    /**
     * Minutes before a session starts that its reminder fires.
     */
    fun reminderDefaultTimeframe(): Long
}
