/*
 * Wraps a connection reply: required msg and data, plus an optional error.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectionApiResponse(
    val msg: String,
    val data: ConnectionDetailsApiResponse,
    val error: ConnectionErrorResponse?
)
