/*
 * Moshi-mapped classes for the Discover service's JSON, one class for each object shape in a
 * sequence response.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The body of a Discover sequence response: {"data": screen}. */
@JsonClass(generateAdapter = true)
data class DiscoverApiResponse(
    val data: DiscoverApiScreen?,
)

/**
 * Only startTime needs a JSON name of its own ("start_time"); the other property names match the
 * JSON keys.
 */
@JsonClass(generateAdapter = true)
data class DiscoverApiScreen(
    val id: String,
    val name: String,
    @param:Json(name = "start_time")
    val startTime: String?,
    val containers: List<DiscoverApiContainer>?,
)

@JsonClass(generateAdapter = true)
data class DiscoverApiAction(
    val title: String?,
    val link: String?,
)

@JsonClass(generateAdapter = true)
data class DiscoverApiImage(
    val url: String,
    val width: Int,
    val height: Int,
)

/**
 * A quick link's image is required and arrives as a nested object, {"image": {"url": ...}}, not as
 * a bare string.
 */
@JsonClass(generateAdapter = true)
data class DiscoverApiQuickLink(
    val link: String?,
    val label: String?,
    val image: DiscoverApiQuickLinkImageUrl,
)

@JsonClass(generateAdapter = true)
data class DiscoverApiQuickLinkImageUrl(
    val url: String,
)

/** The error body of a failed Discover request. */
@JsonClass(generateAdapter = true)
data class DiscoverApiError(
    val title: String,
    val code: String,
    val status: Int,
    val detail: String,
)
