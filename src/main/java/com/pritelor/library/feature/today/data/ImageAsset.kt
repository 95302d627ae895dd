package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonClass

/**
 * An image of the Today feed.
 */
@JsonClass(generateAdapter = true)
data class ImageAsset(
    val url: String,
    val width: Int,
    val height: Int,
)
