package com.pritelor.reminders.feature.data.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * The reminder of one object; a null status is not known yet.
 */
data class Reminder(
    val objectIdentifier: ObjectIdentifier,
    val status: ReminderStatus? = null,
)
