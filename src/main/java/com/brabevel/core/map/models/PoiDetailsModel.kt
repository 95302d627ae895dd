/*
 * Pairs a POI with a fixed routing flag and mutable view state: duration, selection,
 * route-calculation progress and position.
 */
package com.brabevel.core.map.models

import com.brabevel.core.poi.models.Poi

data class PoiDetailsModel(val poi: Poi,
                           var duration: Int,
                           val routingEnabled: Boolean,
                           var isSelected: Boolean = false,
                           var isCalculatingRoute: Boolean = false,
                           var position: Int = 0)
