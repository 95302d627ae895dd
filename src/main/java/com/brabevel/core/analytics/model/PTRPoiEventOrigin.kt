package com.brabevel.core.analytics.model

/**
 * Where a POI interaction came from; type is the code the core records.
 */
enum class PTRPoiEventOrigin(val type: Int) {
    MapClick(0),
    Search(1),
    Categories(2),
    Integration(3),
    Unknown(4)
}
