package com.brabevel.core.map.views

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.brabevel.BlueDotLocationEngine
import com.brabevel.MapWidgetEventsDispatcher
import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.util.ArrayList
import java.util.concurrent.ExecutorService

/**
 * [PTRMapWidgetFragment] hosts the map and the map widget's UI components.
 * @see [PTRFragment]
 */
class PTRMapWidgetFragment : PTRFragment() {

    /* Variables */
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var pendingAction: (() -> Unit)? = null
    private var userInteractionOccurred2 = false
    private var isNavigating = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var fallbackMapEventsHandler: MapEventsHandler? = null
    private lateinit var fragmentTag: String
    private lateinit var pendingTasks: PendingTasksHandler
    private lateinit var secondaryPendingTasks: PendingTasksHandler
    private lateinit var executorService: ExecutorService
    private lateinit var mainHandler: PTRHandler
    private lateinit var backgroundHandler: PTRHandler
    private lateinit var animationHandler: PTRHandler
    private lateinit var locationHandler: PTRHandler
    private lateinit var routeHandler: PTRHandler
    private lateinit var poiHandler: PTRHandler
    private lateinit var buildingHandler: PTRHandler
    private lateinit var poiHandler2: PTRHandler
    private lateinit var locationUpdatesEventsHandlerDelegate: PTRHandler
    private lateinit var dialogHandler2: PTRHandler
    private lateinit var uiExecutor: PointrExecutor
    private lateinit var lazyToastMessageModel: Lazy<*>
    private var animateCamera = false
    private var animationType: PTRMapAnimationType? = null
    private lateinit var activityResultLauncher: ActivityResultLauncher<*>

    fun addAnnotation(ptrMapViewMarker: PTRMapViewMarker) {
        this.mapFragment?.addAnnotation(ptrMapViewMarker)
    }

    fun addAnnotations(ptrMapViewMarker: ArrayList<PTRMapViewMarker>) {
        this.mapFragment?.addAnnotations(ptrMapViewMarker)
    }

    /**
     * Shows the given level on the map widget.
     * @param siteExternalIdentifier a [String] instance for the site external identifier.
     * @param buildingExternalIdentifier a [String] instance for the building external identifier.
     * @param levelIndex the index of the level to show.
     * @param shouldZoomToLevel a `flag` for the showing the level with zooming.
     */
    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(siteExternalIdentifier, buildingExternalIdentifier, levelIndex, shouldZoomToLevel)")
    )
    fun loadAndSet(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        levelIndex: Int,
        shouldZoomToLevel: Boolean = true,
    ) {
        showLevel(
            site = siteExternalIdentifier,
            building = buildingExternalIdentifier,
            levelIndex = levelIndex,
            shouldZoomToLevel = shouldZoomToLevel
        )
    }

    /**
     * Shows the given building on the map widget.
     * @param building a [Building] instance for the given context.
     */
    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(building = building)")
    )
    fun loadAndSet(building: Building) {
        showBuilding(building)
    }

    /**
     * Shows the given building on the map widget.
     * @param siteExternalIdentifier a [String] instance for the site external identifier.
     * @param buildingExternalIdentifier a [String] instance for the building external identifier.
     */
    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(siteExternalIdentifier, buildingExternalIdentifier)")
    )
    fun loadAndSet(siteExternalIdentifier: String, buildingExternalIdentifier: String) {
        showBuilding(site = siteExternalIdentifier, building = buildingExternalIdentifier)
    }

    /* Map Helpers */

    /**
     * Shows the error dialog for the given error on the UI thread.
     * @param error an [PTRUIError]
     */
    internal fun showErrorDialog(error: PTRUIError) {
        // The dialog touches views, so it is always posted to the UI thread, which makes this call
        // usable from background threads.
        this.uiExecutor.runOnUiThread {
            this.showUiErrorDialog(error)
        }
    }

    // Attaches location updates, configures the widget's views from the configuration and runs the pending action.
    private fun setUpMapWidgetComponents() {
        val locationConfiguration = this.widgetConfiguration
        if (locationConfiguration != null && locationConfiguration.isLocationEnabled) {
            // Location updates are wired only when a widget configuration exists and enables
            // location; the engine first receives the last calculated location so the blue dot can
            // appear before the next position update arrives.
            this.mapFragment?.locationWorker = BlueDotLocationEngine(this)
            this.mapFragment?.locationWorker?.let { locationWorker ->
                locationWorker.updateLocation(Pointr.getPointr()?.positionManager?.currentCalculatedLocation)
                Pointr.getPointr()?.positionManager?.addListener(locationWorker)
            }
        }
        // Without a binding the method stops here, so the loading view stays shown and the pending
        // action is kept for a later call.
        val binding = this.mapWidgetBinding
        if (binding == null) {
            Plog.e("ViewBinding is null")
            return
        }
        binding.loadingView.visibility = View.GONE
        // A null configuration also stops set-up after the loading view is hidden, leaving every
        // component in its current state.
        val configuration = this.widgetConfiguration ?: return
        if (binding.bottomComponentView.isVisible) {
            val contentView = binding.bottomComponentView.binding?.contentView
            // The content view is force-unwrapped, so a visible bottom component whose binding or
            // content view is null throws here; its measured height pushes the component container
            // up so nothing is hidden behind it.
            setComponentContainerBottomMargin(contentView!!.measuredHeight)
        }
        // The search layout stack is cleared only when the bottom component is hidden; the inner
        // visibility check therefore repeats a condition already known to be false, and the search
        // view is hidden only while navigating or when a POI is highlighted.
        if (configuration.isSearchEnabled && !binding.bottomComponentView.isVisible) {
            this.searchFragment?.clearSearchLayoutStack()
            if (this.isNavigating || this.mapFragment?.highlightedPoi != null || binding.bottomComponentView.isVisible) {
                this.searchFragment?.hide()
            }
        }
        binding.bottomComponentView.updateView()
        binding.exitButton.setViewVisible(configuration.isExitButtonShown)
        if (configuration.isMapTrackingModeButtonEnabled) {
            // The tracking mode button is hidden with INVISIBLE rather than GONE, so it keeps its
            // layout space whether tracking is disabled or a path session is active.
            if (this.mapFragment?.currentPathSession == null) {
                binding.trackingModeButton.visibility = View.VISIBLE
                this.trackingModeEventsHandler?.shouldShowTrackingModeToast = this.animateCamera
            } else {
                binding.trackingModeButton.visibility = View.INVISIBLE
            }
        } else {
            binding.trackingModeButton.visibility = View.INVISIBLE
        }
        // An already assigned events handler is kept; otherwise the fallback handler is used, and
        // a new handler is created only when both are null.
        this.mapEventsHandler = this.mapEventsHandler ?: this.fallbackMapEventsHandler ?: MapEventsHandler(this)
        this.mapFragment?.mapEventsWorker = MapWidgetEventsDispatcher(this)
        if (configuration.isBuildingLevelSelectorEnabled) {
            binding.buildingLevelSelectorView.setShowLevelSelectorView(true)
            binding.buildingLevelSelectorView.setLevelSelectorVisibility(this.level)
        }
        if (configuration.isJoystickEnabled) {
            binding.pinControlView.visibility = View.VISIBLE
            // With the joystick enabled, GPS and all GPS tracking modes are switched off in the
            // runtime configuration, so the pin control is the position source instead of GPS.
            val runtimeConfiguration = MutableConfiguration()
            runtimeConfiguration.positionManagerConfiguration.setIsGpsEnabled(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabled(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabledInForeground(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabledInBackground(false)
            Pointr.getPointr()?.configurationManager?.updateRuntimeConfiguration(runtimeConfiguration)
        } else {
            binding.pinControlView.visibility = View.GONE
        }
        binding.bannerView.visibility = if (configuration.isAppBannerEnabled) View.VISIBLE else View.GONE
        // The widget configuration takes precedence over the user interface configuration, and the
        // info button stays visible when neither sets a value.
        val isInfoButtonEnabled = this.widgetConfiguration?.isInfoButtonEnabled
            ?: this.userInterfaceConfiguration?.getIsInfoButtonEnabled()
            ?: true
        binding.infoButton.visibility = if (isInfoButtonEnabled) View.VISIBLE else View.GONE
        // Listeners hear that loading has ended only after every view above has been configured,
        // and they are not told when the binding or configuration is missing.
        advertise {
            (it as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }
        // The pending action runs once and is then cleared, so a second set-up does not replay it;
        // it is skipped entirely when the method returns early.
        this.pendingAction?.invoke()
        this.pendingAction = null
        this.userInteractionOccurred2 = true
    }

    private fun requestBluetoothServiceIfDisabled() {
        val permissionManager = this.pointr?.permissionManager
        // The Bluetooth service is requested only when the permission manager exists and reports
        // the service disabled, so no request is made when it is already on.
        if (permissionManager != null && !permissionManager.isBluetoothServicesEnabled()) {
            this.pointr?.permissionManager?.requestBluetoothService()
        }
    }
}
