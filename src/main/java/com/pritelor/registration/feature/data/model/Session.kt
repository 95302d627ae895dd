package com.pritelor.registration.feature.data.model

import java.time.ZonedDateTime

/**
 * A session spans timeStart to timeStop; doubleBookable defaults to false when not given.
 */
data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val doubleBookable: Boolean = false
)
