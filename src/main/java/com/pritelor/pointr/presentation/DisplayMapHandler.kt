/*
 * Completes a RenderMap state once the map widget reports that loading has ended. It applies the
 * state's zoom limits, shows the favourites, map data and venue on the map, and sets the empty
 * view to IDLE. Only then does it switch on POI-tap and search handling. The state is fixed at
 * construction, so the handler always draws the state it was built with.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.features.PointrEmptyViewState
import com.pritelor.pointr.presentation.state.PointrUIState
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment

class DisplayMapHandler(
    private val widgetFragment: PTRMapWidgetFragment,
    private val pointrFragment: PointrMapFragment,
    private val uiState: PointrUIState.RenderMap
) : MapEventsHandler(widgetFragment) {

    override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
        super.mapDidEndLoading(mapFragment)

        // Zoom limits are set only if the widget has a map fragment; otherwise this step is
        // skipped while the later steps still run.
        widgetFragment.mapFragment?.apply {
            maximumZoomLevel = uiState.pointrMapUI.loadMapData.maxZoomLevel
            minimumZoomLevel = uiState.pointrMapUI.loadMapData.minZoomLevel
        }

        pointrFragment.showLocationInMap(
            widgetFragment,
            uiState.pointrMapUI.favList,
            uiState.pointrMapUI.loadMapData,
            uiState.pointrMapUI.venueData,
        )
        pointrFragment.emptyView.setState(PointrEmptyViewState.IDLE)
        pointrFragment.enablePOIMapTapHandler(widgetFragment)
        pointrFragment.enableSearchView(widgetFragment)
    }
}
