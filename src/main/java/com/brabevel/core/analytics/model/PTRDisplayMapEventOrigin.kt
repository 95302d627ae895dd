/*
 * Map display event origins, each tagged with a distinct integer type.
 */
package com.brabevel.core.analytics.model

enum class PTRDisplayMapEventOrigin(val type: Int) {
    Poi(0),
    Site(1),
    Building(2),
    Level(3),
    Unknown(4)
}
