/*
 * Holds one venue entry parsed from JSON by Moshi; only the identifier, read from "id", is
 * required, and the snake_case keys map to these camelCase properties.
 */
package com.pritelor.mediastream.feature.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaStreamVenueMetadata(@Json(name = "id") val identifier: String,
                                    val title: String?,
                                    val subtitle: String?,
                                    @Json(name = "sort_order") val sortOrder: Int?,
                                    @Json(name = "image_url") val imageURL: String?,
                                    @Json(name = "mixes") val mixes: List<MediaStreamItemMetadata>?)
