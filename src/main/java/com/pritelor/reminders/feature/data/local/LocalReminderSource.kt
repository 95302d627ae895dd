/*
 * Keeps reminders on the device and reads back the sessions they belong to. The ids of scheduled
 * reminders are strings of the kind the session lookup takes, and the sessions it returns carry
 * the start times that notifications are timed from.
 */
package com.pritelor.reminders.feature.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.Session
import kotlinx.coroutines.flow.Flow

/**
 * Where reminders are kept on the device, and the sessions they are for.
 */
interface LocalReminderSource {

    suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder?

    fun getReminders(objectIdentifiers: List<ObjectIdentifier>?): Flow<Reminder>

    suspend fun setReminder(reminder: Reminder): Reminder

    suspend fun clearReminder(reminderId: Int): Int

    suspend fun getSessions(reminderIds: List<String>): List<Session>

    suspend fun getScheduledReminderIds(): List<String>
}
