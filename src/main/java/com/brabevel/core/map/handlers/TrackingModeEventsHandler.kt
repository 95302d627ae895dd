/*
 * Turns map gestures, level changes, path-finding events, location updates and tracking-button
 * taps into tracking-mode changes on the TrackingModeManager that the map widget fragment
 * currently holds. The fragment is held only weakly and the manager is looked up again on each
 * access, so once either is gone, mode reads fall back to NOT_AVAILABLE and mode writes are
 * dropped. Path-finding events also start, cancel or reset a PathTrackingModeFocusHandler. A tap
 * with no geo-valid position works out an error cause from the permission manager and reports a
 * PTRError to MapWidgetEventsListener listeners on the UI thread. Button state changes that arrive
 * off the UI thread are re-posted to the root layout.
 */
package com.brabevel.core.map.handlers

import androidx.lifecycle.Lifecycle
import com.brabevel.TrackingModeManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.lang.ref.WeakReference

class TrackingModeEventsHandler
    (mapWidgetFragment: PTRMapWidgetFragment) : TrackingModeEventsListener {

    // Every use goes through get(), and each caller copes with a null result.
    private val mapWidgetRef = WeakReference(mapWidgetFragment)
    // This holds its own weak reference to the same fragment. Gestures and level changes reset it,
    // path start starts it, and path cancel or stop cancels it.
    internal var pathTrackingModeFocusHandler = PathTrackingModeFocusHandler(WeakReference(mapWidgetFragment))
    // Both this flag and the widget config's isMapTrackingModeButtonEnabled must be true for a
    // button state change to show a toast.
    var shouldShowTrackingModeToast = true

    // Not cached, so it always follows the manager the map fragment holds at the moment of access.
    private val trackingModeWorker: TrackingModeManager?
        get() = mapWidgetRef.get()?.mapFragment?.trackingModeWorker

    // With no manager, the setter does nothing and the getter returns NOT_AVAILABLE, so reading
    // back a written value can differ from it.
    var currentTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.currentMode ?: MapTrackingMode.NOT_AVAILABLE
        set(value) {
            trackingModeWorker?.updateTrackingMode(value)
        }

    // Like currentTrackingMode, but backed by the manager's previous mode.
    internal var prevTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.getPreviousMode() ?: MapTrackingMode.NOT_AVAILABLE
        set(value) {
            trackingModeWorker?.setPreviousMode(value)
        }

    override fun handleLevelChange() {
        // The check avoids a redundant update when tracking is already off.
        if (currentTrackingMode != MapTrackingMode.NO_TRACKING) {
            currentTrackingMode = MapTrackingMode.NO_TRACKING
        }

        // This reset happens even when the mode was already NO_TRACKING.
        pathTrackingModeFocusHandler.reset()
    }

    override fun handleMapRotation() {
        //if path tracking is active, reset the path focus handler
        if (trackingModeWorker?.isPathTrackingActive() == true) {
            pathTrackingModeFocusHandler.reset()
        }
        // Unlike handleMapScroll, this sets NO_TRACKING without first checking the current mode.
        currentTrackingMode = MapTrackingMode.NO_TRACKING
    }

    override fun handleMapScroll() {
        //if path tracking is active, reset the path focus handler
        if (trackingModeWorker?.isPathTrackingActive() == true) {
            pathTrackingModeFocusHandler.reset()
        }

        if (currentTrackingMode != MapTrackingMode.NO_TRACKING) {
            currentTrackingMode = MapTrackingMode.NO_TRACKING
        }
    }

    //region pathfinding bridge
    override fun handlePathFindingCancelled() {
        // The focus handler is cancelled before the manager lookup, so it stops even when there is
        // no manager. Any calculated location, valid or not, enables both location modes and turns
        // tracking off; with no location, only NOT_AVAILABLE stays enabled.
        pathTrackingModeFocusHandler.cancel()
        val mgr = trackingModeWorker ?: return

        if (Pointr.getPointr()?.positionManager?.currentCalculatedLocation != null) {
            mgr.enabledModes = (listOf(
                MapTrackingMode.LOCATION_TRACKING,
                MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION
            ))
            mgr.updateTrackingMode(MapTrackingMode.NO_TRACKING)
        } else {
            mgr.enabledModes = (listOf(MapTrackingMode.NOT_AVAILABLE))
            mgr.updateTrackingMode(MapTrackingMode.NOT_AVAILABLE)
        }
    }

    override fun handlePathFindingStarted() {
        val position = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
        // A valid indoor position takes precedence. A position that is only geo-valid gets
        // OUTDOOR_PATH_TRACKING. If neither holds, the mode is left as it is, but the focus
        // handler is still started.
        if (position?.isValid == true) {
            currentTrackingMode = MapTrackingMode.PATH_TRACKING
        } else if (Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.isGeoValid == true) {
            currentTrackingMode = MapTrackingMode.OUTDOOR_PATH_TRACKING
        }
        pathTrackingModeFocusHandler.start()
    }

    override fun handlePathFindingStopped() {
        pathTrackingModeFocusHandler.cancel()
        val trackLocation = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
        // With a location, the enabled modes depend on its isGeoValid; without one, the modes are
        // reset.
        if (trackLocation != null) {
            trackingModeWorker?.enableTrackingModes(trackLocation.isGeoValid)
            return
        }
        trackingModeWorker?.resetTrackingModes()
    }
    //endregion

    //region action trigger
    override fun handlePoiHighlighted() {
        currentTrackingMode = MapTrackingMode.NO_TRACKING
    }

    override fun handleUserLocationDetected(isValidLocation: Boolean) {
        val ref = mapWidgetRef.get()
        // While a path session exists, a detected location reruns the path-start logic, which can
        // switch to a path mode and start the focus handler again.
        if (ref?.mapFragment?.currentPathSession != null) {
            handlePathFindingStarted()
        } else {
            trackingModeWorker?.enableTrackingModes(isValidLocation)
        }
    }

    override fun handleUserLocationLost() {
        trackingModeWorker?.resetTrackingModes()
    }
    //endregion

    val isTracking: Boolean
        get() = trackingModeWorker?.isTrackingActive() ?: false

    override fun onClick() {
        mapWidgetRef.get()?.userInteractionOccurred = true

        val trackLocation = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
        // With a geo-valid position, the tap cycles to the next mode. If the manager is missing,
        // the setter drops the NO_TRACKING fallback anyway.
        if (trackLocation?.isGeoValid == true) {
            currentTrackingMode = trackingModeWorker?.nextTrackingMode() ?: MapTrackingMode.NO_TRACKING
            return
        }

        var errorCause: ErrorCause = ErrorCause.NoPosition
        //check permissions
        val pointr = Pointr.getPointr()
        // Example: no always or while-in-use permission but an approximate one gives
        // AccuracyAuthorizationNotGranted, and no permission at all gives
        // LocationPermissionsNotGranted. With no permission manager, the cause stays NoPosition.
        pointr?.permissionManager?.let { manager ->
            if (!manager.hasLocationPermissionAlwaysOrWhileInUse && manager.hasLocationPermissionNotPrecise) {
                errorCause = ErrorCause.AccuracyAuthorizationNotGranted
            } else if (!manager.hasLocationPermissionAlwaysOrWhileInUse) {
                errorCause = ErrorCause.LocationPermissionsNotGranted
            } else if (!manager.isLocationServicesEnabled()) {
                errorCause = ErrorCause.LocationServicesNotEnabled
            }
            // let is inline, so these returns leave onClick itself. Disabled location services
            // lead to a service request and no error report, even when there is no activity.
            if (errorCause == ErrorCause.LocationServicesNotEnabled) {
                val activity = mapWidgetRef.get()?.activity ?: return
                manager.requestLocationService(activity)
                return
            }
        }

        // Only the two permission causes get a settings action, and that action checks permissions
        // again at the moment it runs.
        val action: (TrackingModeEventsHandler) -> Unit = when (errorCause) {
            ErrorCause.LocationPermissionsNotGranted -> Companion::openLocationSettingsForPermission
            ErrorCause.AccuracyAuthorizationNotGranted -> Companion::openLocationSettingsForAccuracy
            else -> { _ -> }
        }

        var ptrUiError = PTRUIError(errorCause).apply {
            this.errorIntent = ErrorIntent.TRACKING_MODE_CHANGE
            // Inside apply, a plain this would be the PTRUIError, so the handler is named
            // explicitly.
            this.setAsPathFindingError { action(this@TrackingModeEventsHandler) }
        }
        val ptrError = PTRError.NoLocation.apply { this.ptrUIError = ptrUiError }

        // Nothing is reported if the fragment or its executor is gone.
        mapWidgetRef.get()?.executor?.runOnUiThread { advertiseLocationError(ptrError) }
    }

    override fun onMapTrackingModeButtonStateChanged(
        button: PTRMapTrackingModeButton,
        previousState: MapTrackingMode,
        newState: MapTrackingMode
    ) {
        super.onMapTrackingModeButtonStateChanged(button, previousState, newState)

        // The post calls this method again on the UI thread. If any part of the binding chain is
        // null, the event is lost.
        if (!PointrExecutor.isUiThread()) {
            mapWidgetRef.get()?.mapFragment?.mapFragmentBinding?.rootLayout?.post {
                dispatchButtonStateChanged(button, previousState, newState)
            }
            return
        }

        if (previousState != newState) {
            val mapFragmentView = mapWidgetRef.get()
            // While a path session is active, only changes into a path mode produce a toast.
            if (mapFragmentView != null && (mapFragmentView.mapFragment?.currentPathSession == null ||
                newState == MapTrackingMode.PATH_TRACKING || newState == MapTrackingMode.OUTDOOR_PATH_TRACKING)) {
                val configs = mapFragmentView.mapFragment?.mapWidget?.get()?.widgetConfig
                if (configs?.isMapTrackingModeButtonEnabled == true && shouldShowTrackingModeToast) {
                    mapFragmentView.advertiseTrackingModeToastMessage(newState, previousState)
                }
            }
        }
        // updateUi runs while button.state still holds the previous value.
        button.updateUi()
        button.state = newState
    }

    private fun advertiseLocationError(ptrError: PTRError) {
        val activity = mapWidgetRef.get()?.activity ?: return
        // Below RESUMED, the error is dropped, not queued.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapWidgetRef.get()?.advertise { listener ->
                if (listener is MapWidgetEventsListener) {
                    listener.onFailure(ptrError)
                }
            }
        }
    }

    private fun dispatchButtonStateChanged(
        button: PTRMapTrackingModeButton,
        previousState: MapTrackingMode,
        newState: MapTrackingMode
    ) {
        this.onMapTrackingModeButtonStateChanged(button, previousState, newState)
    }

    companion object {
        /**
         * Settings open unless a manager exists and reports both a while-in-use or always
         * permission and a not-precise permission.
         */
        private fun openLocationSettingsForAccuracy(handler: TrackingModeEventsHandler) {
            val manager = Pointr.getPointr()?.permissionManager
            if (manager == null || !manager.hasLocationPermissionAlwaysOrWhileInUse ||
                !manager.hasLocationPermissionNotPrecise) {
                handler.mapWidgetRef.get()?.activity?.ptrOpenLocationSettings()
            }
        }

        private fun openLocationSettingsForPermission(handler: TrackingModeEventsHandler) {
            val permissionManager = Pointr.getPointr()?.permissionManager
            // A null permission manager compares unequal to false, so settings do not open.
            if (permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false) {
                handler.mapWidgetRef.get()?.activity?.ptrOpenLocationSettings()
            }
        }
    }
}
