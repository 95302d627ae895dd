package com.pritelor.model

/**
 * The badge's TOTP seed and the OTP period in seconds.
 */
data class BadgeSeed(
    val serial: String,
    val seed: String,
    val otpRefresh: Int
)
