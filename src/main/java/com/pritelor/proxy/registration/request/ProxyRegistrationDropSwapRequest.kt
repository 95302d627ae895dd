/*
 * Moshi models for the drop-swap body {"data": {"add": [...], "remove": [...]}}. Item type and
 * subtype are nullable, though the transformer always supplies strings.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapRequest(
    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "add") val add: List<Item>,
        @Json(name = "remove") val remove: List<Item>
    )

    @JsonClass(generateAdapter = true)
    data class Item(
        @Json(name = "object_id") val objectId: String,
        val type: String?,
        val subtype: String?
    )
}
