/*
 * Top-level badge seed reply: a message string plus the nested seed payload.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeSeedApiResponse(
    val msg: String,
    val data: BadgeSeedResponse,
)
