package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.RouteSummaryViewAction
import com.brabevel.core.map.views.route.RouteSummaryView

/**
 * Callback interface for the route summary view: shown, navigate tapped, dismissed.
 */
internal interface RouteSummaryEventsListener : PTRListener {
    fun onRouteSummaryViewAction(routeSummaryViewAction: RouteSummaryViewAction, routeSummaryView: RouteSummaryView) {}
}
