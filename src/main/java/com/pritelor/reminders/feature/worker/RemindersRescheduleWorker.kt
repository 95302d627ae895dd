/*
 * Re-applies reminder scheduling as a background WorkManager job. It fetches the reminders
 * component from the shared Product instance, uses its source to turn the scheduled ids into
 * sessions, and hands those sessions to the reminder service.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.pritelor.core.model.Product
import com.pritelor.reminders.RemindersComponent

class RemindersRescheduleWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val component = Product.getInstance().getAppComponent(RemindersComponent::class.java)
        val remindersRepository = component.remindersSource
        val reminders = remindersRepository.getScheduledReminderIds().let { ids ->
            remindersRepository.getSessions(ids)
        }
        component.reminderService.scheduleReminders(reminders)
        // This is reached only if every call above returned without throwing.
        return Result.success()
    }
}
