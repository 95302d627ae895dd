package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.CalculatedLocation

/**
 * Listener interface for handling updates related to user location.
 */
interface LocationUpdatesEventsListener : PTRListener {
    /**
     * Called when the location is updated.
     * @param userLocation Object containing the user's new location information.
     */
    fun handleLocationUpdate(userLocation: CalculatedLocation?) {}

    /**
     * Called when the map tracking mode changes.
     */
    fun handleMapTrackingModeChange() {}

    /**
     * Called when the map level changes.
     */
    fun handleMapLevelChange() {}
}
