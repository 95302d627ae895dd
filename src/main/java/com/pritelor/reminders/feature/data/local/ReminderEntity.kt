package com.pritelor.reminders.feature.data.local

/**
 * A stored reminder: the object's id and type and the status name.
 */
data class ReminderEntity(
    val id: String,
    val type: String,
    val status: String,
)
