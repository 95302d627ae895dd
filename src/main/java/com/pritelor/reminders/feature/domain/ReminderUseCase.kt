package com.pritelor.reminders.feature.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.reminders.feature.analytics.ReminderActionTrackEvent
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.asDataObject
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus

/**
 * Turns a session's reminder on or off.
 */
open class ReminderUseCase(
    private val repository: ReminderRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
) {

    /**
     * Stores the next status of [reminder] (On after Off, Off after On) and tracks the change; a
     * disabled or unknown reminder is returned as it is.
     */
    open suspend fun updateToNextValue(reminder: Reminder): Reminder {
        val next = when (reminder.status) {
            ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
            ReminderStatus.ReminderOff -> ReminderStatus.ReminderOn
            else -> return reminder
        }
        val updated = repository.setReminder(reminder.copy(status = next))
        reminder.objectIdentifier.asDataObject()?.let {
            analyticsTrackUseCase.track(ReminderActionTrackEvent(it, updated))
        }
        return updated
    }
}
