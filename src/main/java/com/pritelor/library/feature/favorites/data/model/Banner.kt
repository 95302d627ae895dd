package com.pritelor.library.feature.favorites.data.model

/**
 * An ad banner of the favorites page.
 */
data class Banner(
    val serial: Long,
    val text: String?,
    val sponsor: String?,
    val linkUrl: String?,
    val pictureUrl: String?,
    val altText: String? = null,
)
