package com.pritelor.mediastream.feature.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

//
// Available venues.
@JsonClass(generateAdapter = true)
data class MediaStreamVenue(var id: String,
                            var title: String,
                            var subtitle: String,
                            @Json(name = "sort_order") var sortOrder: Int,
                            @Json(name = "image_url") var imageUrl: String?)
