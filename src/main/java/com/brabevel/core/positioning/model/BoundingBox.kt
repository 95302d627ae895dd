package com.brabevel.core.positioning.model

/**
 * The smallest latitude/longitude box around a site, building or geometry.
 */
open class BoundingBox(
    open val northLatitude: Double,
    open val eastLongitude: Double,
    open val southLatitude: Double,
    open val westLongitude: Double
)
