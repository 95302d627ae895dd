/*
 * Names the three actions a route summary view can report.
 */
package com.brabevel.core.map.models

enum class RouteSummaryViewAction {
    DISMISS,
    NAVIGATE,
    SHOWN,
}
