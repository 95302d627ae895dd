package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton

/**
 * Callback interface for what changes the map's tracking mode: level changes, map gestures,
 * path finding, highlighted POIs and the user's location, plus the tracking-mode button's own
 * events.
 */
interface TrackingModeEventsListener : PTRListener, PTRMapTrackingModeButton.Listener {
    fun handleLevelChange()

    fun handleMapRotation()

    fun handleMapScroll()

    fun handlePathFindingCancelled()

    fun handlePathFindingStarted()

    fun handlePathFindingStopped()

    fun handlePoiHighlighted()

    /**
     * @param isValidLocation whether the detected location has a valid geo position.
     */
    fun handleUserLocationDetected(isValidLocation: Boolean)

    fun handleUserLocationLost()
}
