package com.pritelor.reminders.feature.service

import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.Session

/**
 * Delivers the reminders: told of each change, and given the sessions whose reminders are on.
 */
interface ReminderService {

    suspend fun setReminder(reminder: Reminder)

    suspend fun scheduleReminders(sessions: List<Session>)
}
