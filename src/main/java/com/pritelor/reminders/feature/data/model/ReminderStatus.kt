package com.pritelor.reminders.feature.data.model

/**
 * Whether a session's reminder is set; Disabled once the session is too close or past. Stored by
 * name.
 */
enum class ReminderStatus {
    ReminderOn,
    ReminderOff,
    ReminderDisabled
}
