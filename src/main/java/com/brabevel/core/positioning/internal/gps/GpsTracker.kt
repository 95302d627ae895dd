/*
 * GPS is active only between start and stop. While running, the tracker listens to the requester,
 * the app state and the configuration. Every state change or configuration update runs
 * requestUpdates again, which stops any current updates before it may start new ones. Locations
 * from the requester are passed on to this tracker's own listeners.
 */
package com.brabevel.core.positioning.internal.gps

import android.location.Location
import com.brabevel.GpsLocationRequester
import com.brabevel.GpsRequestParams
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Runs GPS updates with the accuracy and interval the configuration gives for the app's state
 * (foreground or background), and passes each location to the listeners.
 */
internal class GpsTracker(
    private val configurationManager: ConfigurationManager,
    private val appStateManager: AppStateManager,
    private val gpsLocationRequester: GpsLocationRequester,
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator
) : PTRAdvertiserImpl<GpsTracker.Listener>(), PTRGpsLocationProviderClient.Listener,
    AppStateManager.Listener, ConfigurationManager.Listener {

    interface Listener {
        fun onGpsLocationReceived(location: Location)
    }

    /**
     * Volatile so that start and stop called on different threads see the same flag; it stops
     * listeners from being registered twice.
     */
    @Volatile
    private var running = false

    fun start() {
        if (running) return
        running = true
        gpsLocationRequester.addListener(this)
        appStateManager.addListener(this)
        configurationManager.addListener(this)
        // Called after the listeners are added, so a state or configuration change that arrives
        // right after the first request is not lost.
        requestUpdates()
    }

    fun stop() {
        if (!running) return
        running = false
        appStateManager.removeListener(this)
        configurationManager.removeListener(this)
        gpsLocationRequester.removeListener(this)
        gpsLocationRequester.stopGpsUpdates()
    }

    /**
     * 3 is the background app state; GPS runs only when tracking is enabled for that state.
     */
    private fun requestUpdates() {
        // Without a configuration, any updates already running are left as they are.
        val configuration = configurationManager.globalConfiguration?.positionManagerConfiguration ?: return
        val background = appStateManager.appState == 3
        // Both the overall switch and the flag for the current state must be true. Example: in the
        // background with isGpsEnabled true and the background flag false, GPS is stopped and not
        // restarted.
        val enabled = configuration.isGpsEnabled && if (background) configuration.isGpsTrackingEnabledInBackground else configuration.isGpsTrackingEnabledInForeground
        // Stopping first means a disabled state leaves GPS off and an enabled state restarts it
        // with the new parameters.
        gpsLocationRequester.stopGpsUpdates()
        if (!enabled) {
            Plog.v("GPS tracking is disabled for this app state")
            return
        }
        val params = if (background) {
            GpsRequestParams(configuration.gpsAccuracyModeInBackground, configuration.gpsUpdateIntervalInSecondsInBackground)
        } else {
            GpsRequestParams(configuration.gpsAccuracyModeInForeground, configuration.gpsUpdateIntervalInSecondsInForeground)
        }
        gpsLocationRequester.startGpsUpdates(params)
    }

    override fun onGpsLocationReceived(location: Location) {
        advertise(com.brabevel.core.util.AdvertiseFunction { it.onGpsLocationReceived(location) })
    }

    override fun onAppStateManagerChangeState(currentState: Int, previousState: Int) {
        // A repeated report of the same state does not restart GPS.
        if (running && currentState != previousState) requestUpdates()
    }

    override fun onConfigurationUpdate() {
        if (running) requestUpdates()
    }
}
