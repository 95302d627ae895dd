/*
 * Enumerates the actions a POI detail view can be told to perform.
 */
package com.brabevel.core.map.models

enum class PoiDetailViewAction {
    Navigate,
    NavigateWithoutRouteSummary,
    Expand,
    Collapse,
    Dismiss,
    RestoreToDefault,
}
