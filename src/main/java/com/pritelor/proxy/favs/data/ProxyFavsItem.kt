package com.pritelor.proxy.favs.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One favourite as the proxy syncs it: object (original serial), ISO time, short type, subtype,
 * value, and the error code the proxy answers with.
 */
@JsonClass(generateAdapter = true)
data class ProxyFavsItem(
    @Json(name = "object_id") val objectId: String,
    val timestamp: String,
    val type: String,
    val subtype: String,
    val value: String,
    @Json(name = "error_code") val errorCode: Int?
)
