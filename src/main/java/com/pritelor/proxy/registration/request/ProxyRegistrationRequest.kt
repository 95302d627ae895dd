package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of a registration change: the session, by original serial, type and subtype.
 */
@JsonClass(generateAdapter = true)
data class ProxyRegistrationRequest(
    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "object_id") val objectId: String,
        val type: String?,
        val subtype: String?
    )
}
