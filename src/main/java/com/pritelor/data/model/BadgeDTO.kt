package com.pritelor.data.model

import java.time.ZonedDateTime

/**
 * The magic badge as stored: the signed badge data, when it expires and its refresh period in
 * seconds.
 */
data class BadgeDTO(
    val serial: String = "",
    val jwt: String,
    val expiryAt: ZonedDateTime?,
    val tsRefresh: Int,
    val status: String
)
