/*
 * Holds a beacon's x, y, floor, accuracy and distance; key joins x, y and floor.
 */
package com.brabevel.core.positioning.model

class DisplayBeacon (
    private val x: Double,
    private val y: Double,
    val floor: Int,
    val accuracy: Double,
    val distance: Double
) {
    val key: String by lazy {
        "$x-$y-$floor"
    }
}
