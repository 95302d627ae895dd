/*
 * Tracks the current map tracking mode and the modes the user can cycle through, and relays map
 * and path events to listeners through the widget fragment. Each broadcast method asks the
 * fragment to advertise to its listeners and forwards only to those that implement
 * TrackingModeEventsListener. enabledModes is replaced by onPathStarted, enableTrackingModes and
 * resetTrackingModes. nextTrackingMode picks a candidate from it, and updateTrackingMode commits a
 * mode, records the old one in previousMode and notifies the button handler and the map events
 * worker. Because the fragment is held weakly, calls do nothing once it has been collected.
 */
package com.brabevel

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog

import java.lang.ref.WeakReference

/**
 * Class that manages map tracking mode session.
 * Holds current state, advertise all related events to listeners.
 */
class TrackingModeManager(mapWidgetFragment: PTRMapWidgetFragment) {
    /**
     * Changes only through updateTrackingMode, which may replace the requested mode with
     * NOT_AVAILABLE.
     */
    var currentMode = MapTrackingMode.NOT_AVAILABLE
        private set

    /**
     * Holds the mode that was current before the last real change; updateTrackingMode writes it,
     * and setPreviousMode lets callers overwrite it.
     */
    private var previousMode = MapTrackingMode.NOT_AVAILABLE
    /**
     * Sets the cycle order for nextTrackingMode: a mode's position in the list decides which mode
     * follows it.
     */
    var enabledModes = listOf(MapTrackingMode.NOT_AVAILABLE)
    /**
     * Held weakly so the manager does not keep the fragment alive; each method reads it fresh and
     * skips its work when it is gone.
     */
    private val fragmentRef: WeakReference<PTRMapWidgetFragment>
    /**
     * Lets updateTrackingMode keep a mode while getCurrentLocation returns null; set by
     * onUserLocationDetected and cleared by broadcastUserLocationLost.
     */
    private var locationDetected: Boolean = false

    init {
        fragmentRef = WeakReference(mapWidgetFragment)
    }

    /**
     * Handle logic, when level on map was changed
     */
    fun broadcastLevelChange() {
        // The fragment's advertise hands each listener to the lambda, and the notify helper
        // filters by type, so other listener kinds are ignored; the broadcast methods below follow
        // the same pattern.
        fragmentRef.get()?.advertise { ptrListener -> notifyLevelChange(ptrListener) }
    }

    private fun notifyLevelChange(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handleLevelChange()
        }
    }

    /**
     * Handle logic, when map was rotated
     */
    fun broadcastMapRotation() {
        fragmentRef.get()?.advertise { ptrListener -> notifyMapRotation(ptrListener) }
    }

    private fun notifyMapRotation(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handleMapRotation()
        }
    }

    /**
     * Handle logic, when map was scrolled
     */
    fun broadcastMapScroll() {
        fragmentRef.get()?.advertise { ptrListener -> notifyMapScroll(ptrListener) }
    }

    private fun notifyMapScroll(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handleMapScroll()
        }
    }

    /**
     * Handle logic, when we highlight POI on map
     */
    fun broadcastPoiHighlighted() {
        fragmentRef.get()?.advertise { ptrListener -> notifyPoiHighlighted(ptrListener) }
    }

    private fun notifyPoiHighlighted(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handlePoiHighlighted()
        }
    }

    /**
     * Handle logic, when we start pathfinding session
     */
    fun onPathStarted() {
        fragmentRef.get()?.let {

            val mapFragment: PTRMapFragment? = it.mapFragment

            val source = if (mapFragment == null) {
                null
            } else {
                mapFragment.currentPathSession?.source?.location
            }

            // isValid is tested before isGeoValid, so a source passing both gets PATH_TRACKING.
            // With no session, no source or neither flag, enabledModes stays as it was, and
            // currentMode is never changed here.
            if (source?.isValid == true) {
                enabledModes = listOf(MapTrackingMode.PATH_TRACKING)
            } else if (source?.isGeoValid == true) {
                enabledModes = listOf(MapTrackingMode.OUTDOOR_PATH_TRACKING)
            }
        }

        // Listeners hear about the start even when enabledModes was left unchanged.
        fragmentRef.get()?.advertise { ptrListener -> notifyPathFindingStarted(ptrListener) }
    }

    private fun notifyPathFindingStarted(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handlePathFindingStarted()
        }
    }

    /**
     * Handle logic, when we stop pathfinding session
     */
    fun broadcastPathFindingStopped() {
        fragmentRef.get()?.advertise { ptrListener -> notifyPathFindingStopped(ptrListener) }
    }

    private fun notifyPathFindingStopped(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handlePathFindingStopped()
        }
    }

    /**
     * Handle logic, when we intentionally cancel pathfinding session
     */
    fun broadcastPathFindingCancelled() {
        fragmentRef.get()?.advertise { ptrListener -> notifyPathFindingCancelled(ptrListener) }
    }

    private fun notifyPathFindingCancelled(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handlePathFindingCancelled()
        }
    }

    /**
     * Handle logic, when we lose location update
     */
    fun broadcastUserLocationLost() {
        // Cleared first so that a later updateTrackingMode with no current location gives
        // NOT_AVAILABLE.
        locationDetected = false
        fragmentRef.get()?.advertise { ptrListener -> notifyUserLocationLost(ptrListener) }
    }

    private fun notifyUserLocationLost(ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handleUserLocationLost()
        }
    }

    /**
     * Path tracking is possible only if [MapTrackingMode.PATH_TRACKING] or
     * [MapTrackingMode.OUTDOOR_PATH_TRACKING] is among the enabled modes
     *
     * @return true if path tracking is enabled
     */
    fun isPathTrackingActive(): Boolean {
        // Reads enabledModes, not currentMode, so this is true right after onPathStarted, even
        // before a path mode is committed.
        return enabledModes.contains(MapTrackingMode.PATH_TRACKING)
                || enabledModes.contains(MapTrackingMode.OUTDOOR_PATH_TRACKING)
    }

    /**
     * Tracking is active only if [currentMode] is neither [MapTrackingMode.NO_TRACKING] nor
     * [MapTrackingMode.NOT_AVAILABLE]
     *
     * @return true if tracking mode is neither [MapTrackingMode.NO_TRACKING] nor [MapTrackingMode.NOT_AVAILABLE]
     */
    fun isTrackingActive(): Boolean {
        return currentMode != MapTrackingMode.NO_TRACKING
                && currentMode != MapTrackingMode.NOT_AVAILABLE
    }

    /**
     * Handle logic, when we switch from one tracking mode to another
     */
    fun nextTrackingMode(): MapTrackingMode {
        var currentIndex = enabledModes.indexOf(currentMode)

        // A currentMode outside the list, such as NOT_AVAILABLE right after enableTrackingModes,
        // restarts the cycle at the first entry.
        if (currentIndex == -1) {
            Plog.v(
                    ("Current mode[" + currentMode + "] is not available in enabled modes. " +
                            "Enabled modes = " + enabledModes.joinToString() +
                            "Returning first available node " + enabledModes.first())
            )
            return enabledModes.first()
        }

        // The index is incremented before the modulo, so the cycle wraps at the end: with
        // [LOCATION_TRACKING, LOCATION_TRACKING_WITH_ROTATION] and the second one current, (1 + 1)
        // % 2 = 0 returns LOCATION_TRACKING. The result is only returned; callers commit it
        // through updateTrackingMode.
        return enabledModes[++currentIndex % enabledModes.size]
    }

    /**
     * Handle logic, when map view and user are disassociated,
     * so we don't anymore track user location and map is static
     */
    fun resetTrackingModes() {
        enabledModes = listOf(MapTrackingMode.NOT_AVAILABLE)
        // Goes through updateTrackingMode so that listeners and previousMode see the change; if
        // the fragment is already gone, currentMode is left as it was.
        updateTrackingMode(enabledModes[0])
    }

    /**
     * Returns true only when a current location with a site exists, it lies in the user's most
     * specific selection, focus on the first location is allowed and the user has not interacted
     * yet.
     */
    private fun shouldAutoFocus(): Boolean {
        fragmentRef.get()?.mapFragment?.locationWorker?.getCurrentLocation()?.let { currentPosition ->
            if (currentPosition.site == null) {
                return false
            } else {
                val userLocationOnSelectedLevel = fragmentRef.get()?.run {
                    // The first non-null selection decides: a selected level is compared with the
                    // position's level even when a building or site is also selected, and with
                    // nothing selected the result is false.
                    when {
                        userSelectedLevel != null -> userSelectedLevel == currentPosition.level
                        userSelectedBuilding != null -> userSelectedBuilding == currentPosition.building
                        userSelectedSite != null -> userSelectedSite == currentPosition.site
                        else -> false
                    }

                } ?: false

                // A missing widget config counts as allowing focus, while a missing fragment
                // counts as no interaction having happened.
                val shouldTrackFirstUserPosition = fragmentRef.get()?.widgetConfig?.shouldFocusOnFirstUserLocation ?: true
                val focusOccurred = fragmentRef.get()?.userInteractionOccurred ?: false

                return (shouldTrackFirstUserPosition && userLocationOnSelectedLevel && !focusOccurred)

            }
        }

        return false
    }

    /**
     * Stores the detection state while no path session is running and notifies listeners
     */
    fun onUserLocationDetected(value: Boolean) {
        // A running path session leaves locationDetected unchanged, but listeners are told the new
        // value either way.
        val pathFragment = fragmentRef.get()?.takeIf { it.mapFragment != null }?.mapFragment?.currentPathSession

        if (pathFragment == null) {
            locationDetected = value
        }
        fragmentRef.get()?.advertise { ptrListener -> notifyUserLocationDetected(value, ptrListener) }
    }

    private fun notifyUserLocationDetected(value: Boolean, ptrListener: PTRListener) {
        if (ptrListener is TrackingModeEventsListener) {
            ptrListener.handleUserLocationDetected(value)
        }
    }

    fun enableTrackingModes(value: Boolean) {
        // Both location modes become cyclable whether value is true or false; false then forces
        // NOT_AVAILABLE as the current mode.
        enabledModes = listOf(MapTrackingMode.LOCATION_TRACKING, MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION)

        if (value) {
            // The second branch is reached only when shouldAutoFocus is false, so it picks
            // rotation only if rotation is already current. A path mode falls back to plain
            // LOCATION_TRACKING and anything else to NO_TRACKING. Example: currentMode NO_TRACKING
            // with auto-focus true matches the first branch and gives LOCATION_TRACKING.
            val mode = when {
                shouldAutoFocus() || currentMode === MapTrackingMode.LOCATION_TRACKING -> MapTrackingMode.LOCATION_TRACKING
                shouldAutoFocus() || currentMode === MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION -> MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION
                currentMode === MapTrackingMode.PATH_TRACKING || currentMode === MapTrackingMode.OUTDOOR_PATH_TRACKING -> MapTrackingMode.LOCATION_TRACKING
                else -> MapTrackingMode.NO_TRACKING
            }
            updateTrackingMode(mode)

        } else {
            updateTrackingMode(MapTrackingMode.NOT_AVAILABLE)
        }
    }

    fun getPreviousMode(): MapTrackingMode {
        return previousMode
    }

    fun setPreviousMode(mode: MapTrackingMode) {
        previousMode = mode
    }

    /**
     * Switches to the given mode; without a location and no detected user location the mode becomes
     * [MapTrackingMode.NOT_AVAILABLE]
     */
    fun updateTrackingMode(tModeFromFragment: MapTrackingMode) {
        var tMode = tModeFromFragment

        // With the fragment gone nothing changes. The fragment object also serves as the lock, so
        // concurrent updates on it run one at a time.
        val fragmentRef = this.fragmentRef.get() ?: return
        synchronized(fragmentRef) {
            val currentLocation = this.fragmentRef.get()?.mapFragment?.locationWorker?.getCurrentLocation()
            // The requested mode is overridden only when there is neither a current location nor a
            // detected one.
            if (currentLocation == null && !locationDetected) {
                tMode = MapTrackingMode.NOT_AVAILABLE
            }
            // An unchanged mode notifies nobody and leaves previousMode as it is.
            if (tMode == currentMode) {
                Plog.v("Updated map tracking mode is equal to old one.")
            } else {

                val oldMode = currentMode
                // Assigned before notifying, so handlers that read currentMode see the new value.
                currentMode = tMode

                fragmentRef.mapTrackingModeButton?.let {
                    fragmentRef.trackingModeEventsHandler?.onMapTrackingModeButtonStateChanged(it, oldMode, tMode)
                }

                fragmentRef.mapFragment?.mapEventsWorker?.notifyTrackingModeChanged(oldMode, currentMode)


                // Recorded last, after both notifications have run.
                previousMode = oldMode
            }
        }
    }

}
