package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

/**
 * A connection the other attendee removed: only its id.
 */
@JsonClass(generateAdapter = true)
data class RemovedConnectionApiResponse(
    val id: String
)
