/*
 * Bundles map widget configuration, which defaults to the library's default, with required load
 * data, an optional venue and an optional venue list.
 */
package com.pritelor.pointr.presentation.model

import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration

data class PointrMapUI(
    val configuration: PTRMapWidgetConfiguration? = PTRMapWidgetConfiguration.defaultConfiguration(),
    val loadMapData: PointrLoadingMapData,
    val venueData: VenueDataUI? = null,
    val favList: List<VenueDataUI>? = null,
)
