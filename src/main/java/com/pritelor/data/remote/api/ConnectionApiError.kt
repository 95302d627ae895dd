/*
 * Carries a connection error's fields, all nullable; the JSON key profile_id fills profileId.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectionApiError(
    val title: String?,
    val code: String?,
    val status: Int?,
    val detail: String?,
    @param:Json(name = "profile_id") val profileId: String?
)
