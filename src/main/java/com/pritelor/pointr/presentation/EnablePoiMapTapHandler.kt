/*
 * A map events handler that routes user interaction back into PointrMapFragment. A POI tap records
 * the POI and requests its venue through an intent. A tap elsewhere reshows search and dismisses
 * any bottom sheet. A level change redraws highlights for the new level.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation

class EnablePoiMapTapHandler(
    fragment: PTRMapWidgetFragment,
    private val pointrFragment: PointrMapFragment
) : MapEventsHandler(fragment) {
    override fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {
        // Stored before the intent is sent, so code handling the venue result can read which POI
        // was tapped.
        pointrFragment.lastTappedPoi = poi
        pointrFragment.onIntent(PointrViewIntent.GetVenueFromPoi(poi.eid))

    }

    override fun mapDidReceiveTap(mapFragment: PTRMapFragment, tappedLocation: CalculatedLocation) {
        super.mapDidReceiveTap(mapFragment, tappedLocation)

        // Uses the view model's widget fragment, not the callback's mapFragment; if there is none,
        // search is left as it is.
        pointrFragment.viewModel.getMapWidgetFragment()?.let {
            it.searchFragment?.show()
        }
        pointrFragment.dismissBottomSheetIfExists()
    }

    override fun mapDidChangeLevel(
        mapFragment: PTRMapFragment,
        level: Level,
        shouldZoomToLevel: Boolean
    ) {
        super.mapDidChangeLevel(mapFragment, level, shouldZoomToLevel)
        pointrFragment.viewModel.getMapWidgetFragment()?.apply {
            // Highlights are cleared first and then re-added for level.index, so highlights from
            // the previous level do not remain.
            pointrFragment.removeAllHighlights(this)
            pointrFragment.addHighlightsToCurrentLevel(this, level.index)
        }
    }
}
