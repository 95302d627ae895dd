/*
 * Success body: a message plus the badge payload, both required.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeApiResponse(
  val msg: String,
  val data: BadgeResponse
)
