/*
 * A map events handler whose POI-tap callback has an empty body and does not call super, so POI
 * taps routed to it produce no reaction.
 */
package com.pritelor.pointr.presentation

import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.Poi

class DisablePoiTapHandler(widgetFragment: PTRMapWidgetFragment):
    MapEventsHandler(widgetFragment) {
    override fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {
        // Disable POI tap handler
    }
}
