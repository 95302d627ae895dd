/*
 * Lists, as a sealed interface, every state the map screen's presentation layer can emit, so a
 * when over it must cover each case. The objects mark stateless phases, and the classes carry the
 * data needed for rendering, errors, venue details, favorites and blue-dot navigation.
 */
package com.pritelor.pointr.presentation.state

import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.brabevel.core.management.models.Site
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi

sealed interface PointrUIState {
    data object Idle : PointrUIState
    data object Loading : PointrUIState
    data object LoadingNavigation : PointrUIState

    data class RenderMap(
        val pointrMapUI: PointrMapUI
    ) : PointrUIState

    data class Error(
        val sdkState: PointrScreenComponent.PointrSDKState
    ) : PointrUIState

    data class GetVenueDetails(
        val venue: VenueDataUI?,
        val site: Site?
    ) : PointrUIState

    data class GetFavs(
        val result: List<VenueDataUI>?,
        val loadingMapData: PointrLoadingMapData
    ) : PointrUIState

    data class UpdateFavorites(val favoriteConditions: Pair<Boolean, Boolean>) : PointrUIState
    data object RequestUserLocationTracking : PointrUIState
    data object NavigateToUserLocation : PointrUIState
    /**
     * This and SetBlueDotWayFindingMode are plain classes rather than data classes, so two
     * instances with equal fields still compare unequal under ==.
     */
    class StartBlueDotNavigation(
        val poi: Poi?, val session: PathSession?
    ) : PointrUIState

    class SetBlueDotWayFindingMode(
        val poi: Poi?, val mode: PathFindingMode
    ) : PointrUIState
}
