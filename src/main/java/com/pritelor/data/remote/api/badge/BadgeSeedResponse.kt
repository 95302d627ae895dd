/*
 * Badge seed value and its otp_refresh integer, both required when parsed.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeSeedResponse(
    val seed: String,
    @Json(name = "otp_refresh") val otpRefresh: Int,
)
