/*
 * Schedules reminder notifications through WorkManager. For a reminder turned on, setReminder
 * replaces the single reschedule work; for any other status, it cancels that session's
 * notification work. scheduleReminders turns each session into a delayed one-time work that
 * carries its id, name and notification text, and names it per session so that a later schedule
 * replaces it. ReminderNotificationWorker posts the notification when the work comes due. The
 * clock is passed in as now, and delays are computed against it.
 */
package com.pritelor.reminders.feature.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.data.model.Session
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Delivers reminders as local notifications scheduled with WorkManager: one unique work per
 * session, due the configured time frame before it starts. Turning a reminder on reschedules all
 * reminders that are on (RemindersRescheduleWorker); turning it off cancels its work.
 */
open class PushReminderService(
    private val context: Context,
    private val config: ReminderActionConfig,
    private val semantics: ReminderSemantics,
    private val appInfoProvider: AppInfoProvider,
    private val now: () -> Instant = { Instant.now() },
) : ReminderService {

    override suspend fun setReminder(reminder: Reminder) {
        val workManager = WorkManager.getInstance(context)
        when (reminder.status) {
            // With REPLACE, a pending reschedule is cancelled and enqueued afresh, so several
            // reminders turned on in a row leave at most one pending reschedule.
            ReminderStatus.ReminderOn -> workManager.enqueueUniqueWork(
                RESCHEDULE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<RemindersRescheduleWorker>().build()
            )
            else -> workManager.cancelUniqueWork(workName(reminder.objectIdentifier.id))
        }
    }

    override suspend fun scheduleReminders(sessions: List<Session>) {
        val workManager = WorkManager.getInstance(context)
        val timeframe = config.reminderDefaultTimeframe()
        sessions.forEach { session ->
            val due = session.timeStart.toInstant().minus(Duration.ofMinutes(timeframe))
            // For example, a session at 10:00 with a 15-minute frame is due at 09:45, so at 09:30
            // the delay is 900000 ms.
            val delay = Duration.between(now(), due).toMillis()
            // A due time already past skips the session: no late notification is scheduled, and
            // any earlier work under its name is left as it is.
            if (delay < 0) return@forEach
            val request = OneTimeWorkRequestBuilder<ReminderNotificationWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(
                    workDataOf(
                        KEY_ID to session.id,
                        KEY_TITLE to session.name,
                        KEY_TEXT to semantics.reminderNotificationMessage(timeframe.toString()),
                    )
                )
                .build()
            // This is the same per-session name that setReminder cancels, so turning the reminder
            // off removes this work.
            workManager.enqueueUniqueWork(workName(session.id), ExistingWorkPolicy.REPLACE, request)
        }
    }

    /**
     * Posts one session's reminder when its work comes due.
     */
    class ReminderNotificationWorker(
        context: Context,
        workerParameters: WorkerParameters
    ) : CoroutineWorker(context, workerParameters) {

        override suspend fun doWork(): Result {
            // Work without a session id fails and posts nothing, while a missing title or text
            // becomes empty.
            val id = inputData.getString(KEY_ID) ?: return Result.failure()
            Notifications.show(
                applicationContext,
                id,
                inputData.getString(KEY_TITLE).orEmpty(),
                inputData.getString(KEY_TEXT).orEmpty()
            )
            return Result.success()
        }
    }

    companion object {
        const val RESCHEDULE_WORK_NAME = "reminders_reschedule"
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"

        fun workName(sessionId: String) = "reminder_$sessionId"
    }
}
