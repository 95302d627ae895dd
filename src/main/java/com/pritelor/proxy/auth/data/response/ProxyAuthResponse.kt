/*
 * Holds a proxy auth reply: a request id, an optional Data payload, an error code that defaults to
 * 0 and an error message.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyAuthResponse(
    @Json(name = "request_id") val requestId: String? = null,
    val data: Data? = null,
    @Json(name = "error_code") val errorCode: Int? = 0,
    @Json(name = "msg") val errorMessage: String? = null,
)
