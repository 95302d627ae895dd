/*
 * Maps each incoming view intent to the matching view model method and passes the intent's fields
 * as arguments. The collector keeps no state of its own, so a repeated or duplicate intent simply
 * repeats the model call.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.intent.PointrViewIntent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that dispatches view intents to the view model.
 */
class PointrMapViewModelIntentCollector(
    private val model: PointrMapViewModel,
) : FlowCollector<PointrViewIntent> {
    /**
     * Intents are handled one at a time in emission order, because the next emit waits for this
     * one to return.
     */
    override suspend fun emit(value: PointrViewIntent) {
        // GetVenueFromPoi passes null as the second argument, while GetVenueFromEntityId passes
        // only the identifier.
        when (value) {
            is PointrViewIntent.LoadMap -> model.loadMap(value.mapRegionId, value.mapType, value.venueFallback)
            is PointrViewIntent.LoadMapFromVenue -> model.loadMapFromVenueSerial(value.venueSerial, value.mapType, value.venueFallback)
            is PointrViewIntent.LoadMapFromBuilding -> model.loadMapFromBuildingId(value.buildingId, value.mapType, value.venueFallback)
            is PointrViewIntent.GetVenueFromPoi -> model.getVenueDetails(value.venueOriginalSerial, null)
            is PointrViewIntent.GetVenueFromEntityId -> model.getVenueDetails(value.identifier)
            is PointrViewIntent.CheckFavorites -> model.checkFavorites(value.change)
            // Idle is matched by equality, not by type as in the other branches.
            PointrViewIntent.Idle -> model.idleState()
            is PointrViewIntent.StartBlueDotWayFinding -> model.startBlueDotNavigation(value.poi, value.pathFindingMode)
            is PointrViewIntent.SetBlueDotWayFindingMode -> model.setNavigationMode(value.poi, value.mode)
            is PointrViewIntent.GetFavs -> model.getFavs(value.venueFallback)
            is PointrViewIntent.ActivateHighlights -> model.activateHighlights(value.type)
            is PointrViewIntent.LoadHighlights -> model.loadHighlights()
            is PointrViewIntent.PauseHighlights -> model.pauseHighlights()
            is PointrViewIntent.ToggleHighlightFilter -> model.toggleHighlightFilter(value.filterId)
            is PointrViewIntent.StartUserLocationTracking -> {
                // Tracking starts first, so the navigation call that follows runs after it;
                // neither call takes any field from the intent.
                model.startUserLocationTracking()
                // Navigate to user location
                model.navigateToUserLocation()
            }
        }
    }
}
