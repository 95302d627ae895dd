/*
 * Lists the states the Pointr screen can be in, each carrying only the data needed for that state,
 * such as a map widget with loading data, venue details or an SDK error state.
 */
package com.pritelor.pointr.presentation.state

import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.Poi

/**
 * Being sealed, its subtypes are fixed at compile time, so a when over it can be exhaustive
 * without an else branch.
 */
internal sealed interface PointrUISate {
    object Idle : PointrUISate
    object Loading : PointrUISate
    /**
     * A plain class rather than a data class, so two instances with the same poi are never equal,
     * and poi may be null.
     */
    class StartBlueDotNavigation(val poi : Poi?): PointrUISate
    data class CenterMap(val mapWidget : PTRMapWidgetFragment, val loadingMapData: PointrLoadingMapData) : PointrUISate
    data class FindMe(val mapWidget : PTRMapWidgetFragment, val loadingMapData: PointrLoadingMapData) : PointrUISate
    data class RenderMap(val pointrMapUI: PointrMapUI) : PointrUISate
    data class UpdateFavorites(val favoriteConditions: Pair<Boolean, Boolean>) : PointrUISate
    /**
     * The result list may be null, as may venue and site below, so consumers must handle missing
     * data.
     */
    data class GetFavs(val result: List<VenueDataUI>?, val loadingMapData: PointrLoadingMapData) : PointrUISate
    data class GetVenueDetails(val venue: VenueDataUI?, val site: Site?) : PointrUISate
    data class Error(val sdkState: PointrScreenComponent.PointrSDKState) : PointrUISate
}
