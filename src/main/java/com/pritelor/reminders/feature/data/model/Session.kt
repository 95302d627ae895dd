package com.pritelor.reminders.feature.data.model

import java.time.ZonedDateTime

/**
 * A session a reminder is scheduled for.
 */
data class Session(
    val id: String,
    val name: String,
    val timeStart: ZonedDateTime,
)
