package com.brabevel.core.positioning.model

/**
 * The smallest latitude/longitude box around a site, building or geometry.
 */
data class BoundingBox(
    val northLatitude: Double,
    val eastLongitude: Double,
    val southLatitude: Double,
    val westLongitude: Double
)
