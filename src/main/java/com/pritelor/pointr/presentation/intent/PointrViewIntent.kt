/*
 * Lists, as a sealed interface, every request a Pointr map view can send, each case carrying only
 * its own data, so a when expression over it must handle all cases.
 */
package com.pritelor.pointr.presentation.intent

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.poi.models.Poi
import com.selbero.azimov.pojo.FavoriteChange

/**
 * Cases without data are singleton objects; the rest are data classes, compared by their field
 * values.
 */
sealed interface PointrViewIntent {
    object Idle : PointrViewIntent
    
    /**
     * The three load intents differ only in their starting identifier: a Long venue serial, an Int
     * building id or a Long map region id.
     */
    data class LoadMapFromVenue(
        val venueSerial: Long,
        val mapType: PointrMapConfiguration,
        val venueFallback: Boolean
    ) : PointrViewIntent
    
    data class LoadMapFromBuilding(
        val buildingId: Int,
        val mapType: PointrMapConfiguration,
        val venueFallback: Boolean
    ) : PointrViewIntent
    
    data class LoadMap(
        val mapRegionId: Long,
        val mapType: PointrMapConfiguration,
        val venueFallback: Boolean
    ) : PointrViewIntent
    
    data class GetFavs(val venueFallback: Boolean) : PointrViewIntent
    
    data class CheckFavorites(val change: FavoriteChange) : PointrViewIntent
    
    data class SetBlueDotWayFindingMode(val poi: Poi?, val mode: PathFindingMode) :
        PointrViewIntent
    
    /**
     * Mode defaults to NORMAL here, unlike SetBlueDotWayFindingMode; poi may be null.
     */
    data class StartBlueDotWayFinding(
        val poi: Poi?,
        val pathFindingMode: PathFindingMode = PathFindingMode.NORMAL
    ) : PointrViewIntent
    
    data class GetVenueFromEntityId(val identifier: ObjectIdentifier) : PointrViewIntent
    
    /**
     * The serial is a String here, not the Long of LoadMapFromVenue.
     */
    data class GetVenueFromPoi(val venueOriginalSerial: String) : PointrViewIntent
    
    object LoadHighlights : PointrViewIntent
    
    data class ActivateHighlights(val type: PointrMapHighlightType?) : PointrViewIntent
    
    data class ToggleHighlightFilter(val filterId: String) : PointrViewIntent
    
    object PauseHighlights : PointrViewIntent
    
    object StartUserLocationTracking : PointrViewIntent
}
