/*
 * Moshi's generated adapter maps the JSON keys id, sort_order and image_url onto these fields.
 * Only identifier is non-null, so a missing id fails parsing.
 */
package com.pritelor.mediastream.feature.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaStreamItemMetadata(
    @Json(name = "id") val identifier: String,
    val title: String?,
    val subtitle: String?,
    @Json(name = "sort_order") val sortOrder: Int?,
    @Json(name = "image_url") val imageURL: String?
)
