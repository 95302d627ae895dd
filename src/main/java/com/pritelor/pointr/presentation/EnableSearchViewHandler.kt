/*
 * A search handler that turns a POI picked in search into a venue lookup. It lets the base handler
 * run first, then sends GetVenueFromPoi with the POI's eid, then clears the search.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.map.handlers.SearchEventsHandler
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.views.PTRMapWidgetFragment

internal class EnableSearchViewHandler(
    private val widgetFragment: PTRMapWidgetFragment,
    private val pointrFragment: PointrMapFragment
) : SearchEventsHandler(widgetFragment) {
    override fun onSearchEventForPoiWithOrigin(
        action: PTRSearchAction,
        poiDetailsModel: PoiDetailsModel,
        origin: PTRPoiEventOrigin
    ) {
        super.onSearchEventForPoiWithOrigin(action, poiDetailsModel, origin)
        pointrFragment.onIntent(PointrViewIntent.GetVenueFromPoi(poiDetailsModel.poi.eid))
        // Cleared only when the widget still has a search fragment; a null one skips this.
        widgetFragment.searchFragment?.clear()
    }
}
