/*
 * Enumerates four search actions: show a POI's detail, navigate to it, or focus on it, optionally
 * tilted.
 */
package com.brabevel.core.map.models

enum class PTRSearchAction {
    ShowPoiDetail,
    NavigateToPoi,
    FocusOnPoi,
    FocusOnPoiTilted
}
