package com.pritelor.model

/**
 * The attendee's magic badge: its signed [jwt], the current one-time password and how often (in
 * seconds) the badge is shown anew.
 */
data class Badge(
    val serial: String,
    val jwt: String,
    val otp: String = "",
    val tsRefresh: Int = 0
)
