package com.brabevel.core.map.views

import android.app.Dialog
import android.view.View
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.MapWidgetEventsDispatcher
import com.brabevel.PointrDataLookup
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.ExitButtonEventsHandler
import com.brabevel.core.map.handlers.LocationUpdatesEventsHandler
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.handlers.MapWidgetEventsHandler
import com.brabevel.core.map.handlers.ToastMessageEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The companion's scheduledTask is one slot shared by every instance of this fragment, so a
 * delayed hide scheduled by any instance cancels the one pending from another.
 */
class PTRMapWidgetFragment : PTRFragment() {
    companion object {
        /**
         * Does nothing when pointr or its permissionManager is null. Otherwise it opens the
         * location settings only when neither "always" nor "while in use" location permission is
         * granted.
         */
        private fun checkLocationPermission(fragment: PTRMapWidgetFragment) {
            val permissionManager = fragment.pointr?.permissionManager
            if (permissionManager != null) {
                if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                    fragment.requireActivity().ptrOpenLocationSettings()
                }
            }
        }

        /**
         * Does nothing when pointr or its permissionManager is null. Without Bluetooth permission
         * it opens the same location settings screen as checkLocationPermission.
         */
        private fun checkBluetoothPermission(fragment: PTRMapWidgetFragment) {
            val permissionManager = fragment.pointr?.permissionManager
            if (permissionManager != null) {
                if (!permissionManager.hasBluetoothPermission) {
                    fragment.requireActivity().ptrOpenLocationSettings()
                }
            }
        }

        private fun logMarkMyCarConfirmed() {
            Plog.v("Marking my car confirmed")
        }

        private fun logMarkMyCarConfirmedAgain() {
            Plog.v("Marking my car confirmed")
        }

        private fun reportSuccess(onComplete: (String?) -> Unit) {
            onComplete(null)
        }

        private fun reportSuccessToCaller(onComplete: (String?) -> Unit) {
            onComplete(null)
        }

        // Switches the widget into a reduced mode: hides the regular controls and detaches map events
        private fun hideMapWidgetControls(fragment: PTRMapWidgetFragment) {
            val binding = fragment.getMapWidgetBinding() ?: run {
                Plog.e("ViewBinding is null")
                return
            }
            // The overlay becomes visible here, and setupMapWidget clears its click listener.
            binding.overlayView.visibility = View.VISIBLE
            fragment.searchFragment?.hide()
            binding.exitButton.visibility = View.GONE
            binding.infoButton.visibility = View.GONE
            fragment.getTrackingModeEventsHandler()?.shouldShowTrackingModeToast = false
            // The location button and map controls use INVISIBLE rather than GONE, so they keep
            // their layout space while hidden.
            binding.locationButton.visibility = View.INVISIBLE
            binding.mapControlView.visibility = View.INVISIBLE
            // The current map events handler must be saved before it is cleared on the next line.
            // If this order is reversed, the saved value is null and the handler cannot be put
            // back.
            fragment.savedMapEventsHandler = fragment.getMapEventsHandler()
            fragment.setMapEventsHandler(null)
            fragment.mapFragment?.setMapEventsWorker(null)
            // Clearing levelSelectorVisibility and turning off showLevelSelectorView together hide
            // the level selector regardless of its own visibility rule.
            binding.levelSelectorContainer.levelSelectorVisibility = null
            binding.levelSelectorContainer.showLevelSelectorView = false
            binding.pinControlView.visibility = View.GONE
            fragment.userInteractionOccurred2 = false
        }

        private fun onPathFindingResult(
            onComplete: ((String?) -> Unit)?,
            fragment: PTRMapWidgetFragment,
            retryAction: () -> Unit,
            error: PTRBaseError?
        ) {
            // On failure, onComplete is not called with null. It goes to showError, which reports
            // the failure through it, and retryAction is attached so the path-finding error can
            // retry.
            if (error != null) {
                val pathError = PTRError.NoPath
                val uiError = PTRUIError(error.cause)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                uiError.setAsPathFindingError(retryAction)
                pathError.ptrUIError = uiError
                // showError always receives a callback. When the caller gave none, an empty lambda
                // is passed.
                fragment.showError(pathError, onComplete ?: { _: String? -> })
                return
            }
            // The caller is told of success before listeners are told that path-finding loading
            // has ended.
            onComplete?.invoke(null)
            fragment.advertise { notifyPathFindingDidEndLoading(it) }
        }

        private fun hideToastMessageNow(fragment: PTRMapWidgetFragment) {
            fragment.hideToastMessage()
        }

        private fun notifyDidStartLoading(listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidStartLoading()
        }

        private fun notifyDidEndLoading(listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }

        /**
         * Holds the last scheduled hide so that the next call to scheduleDelayedHide can cancel
         * it.
         */
        private var scheduledTask: ScheduledFuture<*>? = null

    }

    private var mapWidgetBinding: FragmentMapWidgetBinding? = null
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null

    private var pendingAction: (() -> Unit)? = null

    var userInteractionOccurred2 = false

    var isNavigating = false
    private var deepLinkAction: PTRDeepLinkAction? = null

    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var savedMapEventsHandler: MapEventsHandler? = null

    /**
     * Like the other lateinit fields, this must be assigned before first use, or the read throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var fragmentTag: String

    internal lateinit var pendingTasks: PendingTasksHandler
    internal lateinit var secondaryPendingTasks: PendingTasksHandler

    private lateinit var executorService: ExecutorService
    private lateinit var mainHandler: PTRHandler
    private lateinit var backgroundHandler: PTRHandler
    private lateinit var animationHandler: PTRHandler
    private lateinit var locationHandler: PTRHandler
    private lateinit var errorHandler: PTRHandler
    private lateinit var routeHandler: PTRHandler
    private lateinit var poiHandler: PTRHandler
    private lateinit var pathHandler: PTRHandler
    private lateinit var buildingHandler: PTRHandler
    private lateinit var poiHandler2: PTRHandler
    private lateinit var routeSummaryHandler: PTRHandler
    private lateinit var locationUpdatesEventsHandlerDelegate: PTRHandler
    private lateinit var dialogHandler2: PTRHandler

    private var advertiser: PTRAdvertiserImpl? = null

    private lateinit var ptrMapWidgetDataManager: PointrDataLookup


    /**
     * An arrived navigation is closed first, before the POI detail view is reset.
     */
    private fun restorePoiDetails() {
        if (isNavigating) {
            getPathFindingEventsHandler()?.handleDidTapCloseWhenArrived()
        }

        val binding = getMapWidgetBinding() ?: run {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        // The detail view is reset only while the map has a highlighted POI. Otherwise the method
        // ends after the binding check.
        mapFragment?.highlightedPoi?.let {
            getPoiDetailEventsHandler()?.onPoiDetailViewAction(
                binding.poiDetailsView,
                PoiDetailViewAction.RestoreToDefault,
                it
            )
        }

    }

    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(site = site)"),
        level = DeprecationLevel.WARNING
    )
    fun loadAndSet(site: Site) {
        showSite(site)
    }

    fun showPathFinding(
        siteInternalIdentifier: Int,
        poiInternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: ((String?) -> Unit)?
    ) {
        val fallbackSiteRetry = {
            showSiteByIdFallback(this, siteInternalIdentifier, animationType, onComplete)
        }
        // animationType is lateinit. Every show method sets it before loading starts, so a read
        // before the first show call throws.
        this.animationType = animationType
        advertise { notifyDidStartLoading2(it) }
        // The path lookup is queued on secondaryPendingTasks, so it runs when that handler
        // releases its tasks, not necessarily right away.
        secondaryPendingTasks.handle {
            fetchPathByIdentifier(
                this,
                siteInternalIdentifier,
                poiInternalIdentifier,
                onComplete,
                animationType,
                fallbackSiteRetry
            )
        }
    }

    private lateinit var animationType: PTRMapAnimationType

    /**
     * Any previous hide is cancelled before a new one is scheduled. The toast is then hidden after
     * 60000 ms, which is 60 seconds.
     */
    private fun scheduleDelayedHide() {
        scheduledTask?.cancel(true)
        // Each call creates a new single-thread scheduled executor for this one task.
        val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        val delayMillis = 60000L
        scheduledTask =
            scheduledExecutorService.schedule(Runnable { hideToastMessageTask(this) }, delayMillis, TimeUnit.MILLISECONDS)
    }

    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(siteExternalIdentifier)"),
        level = DeprecationLevel.WARNING
    )
    fun loadAndSet(siteExternalIdentifier: String) {
        showSite(siteExternalIdentifier)
    }

    fun showPoiCategory(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        categoryName: String,
        onComplete: (String?) -> Unit
    ) {
        val fallbackSiteRetry =
            { showSiteByExternalIdFallback(this, siteExternalIdentifier, animationType, onComplete) }
        this.animationType = animationType
        advertise { notifyVisibleSitesChanged(it) }
        ptrMapWidgetDataManager.fetchPoiCategory(siteExternalIdentifier, categoryName) { site, category, error ->
            onCategoryFetched(this, onComplete, animationType, fallbackSiteRetry, site, category, error)
        }
    }

    fun showBuilding(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        val fallbackSiteRetry =
            { showBuildingByIdFallback(this, siteInternalIdentifier, animationType, onComplete) }
        this.animationType = animationType
        advertise { notifyLevelChangedSafe(it) }
        ptrMapWidgetDataManager.fetchBuilding(siteInternalIdentifier, buildingInternalIdentifier) { building, site, error ->
            onBuildingSiteResult(
                this,
                onComplete,
                animationType,
                fallbackSiteRetry,
                building,
                site,
                error
            )
        }
    }


    fun showSite(
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        // The retry closure captures the original identifier, animation type and callback, so a
        // retry repeats the same request.
        val fallbackSiteRetry =
        {
            showSiteByIdFallbackLater(this, siteInternalIdentifier, animationType, onComplete)
        }

        this.animationType = animationType
        advertise { notifySiteTapped(it) }
        ptrMapWidgetDataManager.fetchSite(siteInternalIdentifier) { site, error ->
            onSiteLoadResult(this, onComplete, animationType, fallbackSiteRetry, site, error)
        }
    }

    /**
     * Returns silently when no configuration has been set, and logs an error when the binding is
     * null.
     */
    private fun setupMapWidget() {

        val binding = this.getMapWidgetBinding() ?: run {
            Plog.e("ViewBinding is null")
            return
        }

        val widgetConfiguration = widgetConfiguration ?: return

        binding.overlayView.setOnClickListener(null)

        // Existing handlers are kept, and a new one is created only when none is set, so calling
        // this again does not replace them.
        setMapWidgetEventsHandler(getMapWidgetEventsHandler() ?: MapWidgetEventsHandler(this))

        setMapEventsHandler(getMapEventsHandler() ?: MapEventsHandler(this))

        // This restores the map events worker that hideMapWidgetControls clears.
        mapFragment?.setMapEventsWorker(MapWidgetEventsDispatcher(this))

        if (widgetConfiguration.isLocationEnabled) {
            setLocationUpdatesEventsHandler(
                getLocationUpdatesEventsHandler() ?: LocationUpdatesEventsHandler(this)
            )
        } else {
            // With location disabled, the button is made INVISIBLE and no location updates handler
            // is installed.
            binding.locationButton.visibility = View.INVISIBLE
        }

        binding.bannerView.setMapWidget(WeakReference(this))
        binding.bannerView.visibility = if (widgetConfiguration.isAppBannerEnabled) View.VISIBLE else View.GONE

        // The exit button and the loader's exit button are always shown or hidden together.
        if (widgetConfiguration.isExitButtonShown) {
            setExitButtonEventsHandler(getExitButtonEventsHandler() ?: ExitButtonEventsHandler())
            binding.exitButton.setViewVisible(true)
            binding.exitButton.setOnClickListener {
                onExitButtonClicked(this, binding, it)
            }
            binding.loaderExitButton.setViewVisible(true)
            binding.loaderExitButton.setOnClickListener {
                onDismissLoaderClicked(this, binding, it)
            }
        } else {
            binding.loaderExitButton.setViewVisible(false)
            binding.exitButton.setViewVisible(false)
        }

        secondaryPendingTasks.handle {
            onWidgetReady(binding, this)
        }

        if (widgetConfiguration.isToastMessagesEnabled) {
            setToastMessageEventsHandler(getToastMessageEventsHandler() ?: ToastMessageEventsHandler(WeakReference(this)))
        }
        
        // onConfigurationReady waits for the map fragment's ready handler. If mapFragment or its
        // fragmentReadyTaskHandler is null, it never runs.
        mapFragment?.let { fragment ->
            fragment.fragmentReadyTaskHandler?.handle {
                onConfigurationReady(
                    this,
                    widgetConfiguration,
                    binding
                )
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure. A popup also needs a session count of
     * at least 2, so the first session never shows it.
     */
    private fun shouldShowRatingPopup(): Boolean {
        if (isRateExperienceMade()) {
            Plog.v("Rated before")
            return false
        } else if (!isAnalyticsEnabled()) {
            Plog.v("Analytics is not enabled")
            return false
        } else if (!isRatingPopupEnabled()) {
            Plog.v("Pop up is not enabled")
            return false
        } else if (getSessionCount() <= 1) {
            Plog.v("Not second session ${getSessionCount()}")
            return false
        }
        return true
    }

    /**
     * The defaults let callers pass only the site and POI. With no callback, results go unreported
     * to the caller, and showError is given an empty callback.
     */
    fun showPathFinding(
        site: Site,
        poi: Poi,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        val fallbackSiteRetry =
            { showPoiOnSite(this, site, animationType, onComplete) }
        this.animationType = animationType
        advertise { notifyDidStartLoading(it) }
        secondaryPendingTasks.handle {
            showPoiPathOnSite(
                this,
                poi,
                site,
                animationType,
                onComplete,
                fallbackSiteRetry
            )
        }
    }
}
