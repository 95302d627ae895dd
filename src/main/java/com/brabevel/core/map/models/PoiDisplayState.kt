package com.brabevel.core.map.models

/**
 * How a POI is drawn on the map: as usual, or highlighted as the selected one.
 */
enum class PoiDisplayState {
    NORMAL,
    HIGHLIGHTED
}
