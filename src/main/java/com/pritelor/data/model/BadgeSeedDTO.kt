package com.pritelor.data.model

/**
 * The badge's TOTP seed as stored, with the OTP period in seconds.
 */
data class BadgeSeedDTO(
    val serial: String = "",
    val seed: String,
    val otpRefresh: Int
)
