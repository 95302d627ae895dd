/*
 * Badge token payload with four required fields; exp_at and ts_refresh map through @Json to
 * expiryAt and tsRefresh.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeResponse(
  val jwt: String,
  @Json(name = "exp_at")
      val expiryAt: String,
  @Json(name = "ts_refresh")
      val tsRefresh: Int,
  val status: String
)
