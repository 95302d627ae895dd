/*
 * A path-finding handler for the two close actions. Closing mid-route aborts the current path
 * session, re-enables POI taps and restarts user location tracking. Closing after arrival only
 * re-enables POI taps.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.brabevel.core.map.handlers.PathFindingEventsHandler
import com.brabevel.core.map.views.PTRMapWidgetFragment

class StartBlueDotWayFindingHandler(
    private val widgetFragment: PTRMapWidgetFragment,
    private val pointrFragment: PointrMapFragment
) : PathFindingEventsHandler(widgetFragment) {
    override fun handleDidTapCloseWhileInProgress() {
        super.handleDidTapCloseWhenArrived()

        // The abort is skipped when there is no map fragment or no active path session.
        widgetFragment.mapFragment?.currentPathSession?.abort()
        pointrFragment.enablePOIMapTapHandler(widgetFragment)
        pointrFragment.onIntent(PointrViewIntent.StartUserLocationTracking)
    }

    override fun handleDidTapCloseWhenArrived() {
        super.handleDidTapCloseWhenArrived()
        pointrFragment.enablePOIMapTapHandler(widgetFragment)
    }
}
