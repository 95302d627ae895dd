/*
 * Error body shape in which every field is optional, so any subset parses.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeApiError(
  val title: String?,
  val code: String?,
  val status: Int?,
  val detail: List<Map<String, Any>>?,
)
