package com.pritelor.registration.feature.data.model

import java.time.ZonedDateTime

/**
 * A session spans startTime to endTime; doubleBookable defaults to false when not given.
 */
data class Session(
    val id: String,
    val name: String,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val doubleBookable: Boolean = false
)
