package com.pritelor.reminders.feature.data.local

/**
 * Access to the stored reminders.
 */
interface RemindersDao {

    fun getReminders(types: List<String>, ids: List<String>): List<ReminderEntity>

    /**
     * Inserts or replaces the reminder; the row id, or -1 when it could not be written.
     */
    fun setReminder(reminder: ReminderEntity): Long?

    /**
     * Deletes the reminders of object [id]; the number deleted.
     */
    fun clearReminder(id: String): Int

    fun getReminderIdsByStatus(status: String): List<String>
}
