/*
 * Holds the numbers a review row shows: count, star score and scale.
 */
package com.brabevel.core.map.views.helper_views

data class PoiReviewModel(
    val reviewCount: Long,
    val maxStarCount: Float,
    val starCount: Float
)
