/*
 * Models the JSON reply of a proxy session-status request: a message, an optional error code, and
 * optional data holding a list of per-object status entries.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProxySessionStatusResponse(
    val msg: String,
    @Json(name = "error_code")
    val errorCode: Int?,
    val data: Data?
) {
    @JsonClass(generateAdapter = true)
    internal data class Data(
        val session_status: List<SessionStatus>
    ) {
        @JsonClass(generateAdapter = true)
        internal data class SessionStatus(
            @Json(name = "object_id")
            val originalSerial: String,
            val status: String
        )
    }
}
