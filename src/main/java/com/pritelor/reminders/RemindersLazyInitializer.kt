package com.pritelor.reminders

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.pritelor.reminders.RemindersModule.Companion.actionComponent
import com.pritelor.reminders.feature.service.PushReminderService
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker

/**
 * Once the product is up: adds the reminder action to the actions registry (when the product has
 * one) and reschedules the reminders that are on, whose sessions may have moved.
 */
class RemindersLazyInitializer(private val product: Product) : LazyInitializer<RemindersComponent>() {

    override fun run(component: RemindersComponent) {
        product.actionComponent()?.let { it.registry + component.reminderActionProvider }
        WorkManager.getInstance(Controller.getContext()).enqueueUniqueWork(
            PushReminderService.RESCHEDULE_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<RemindersRescheduleWorker>().build()
        )
    }
}
