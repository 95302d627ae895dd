package com.brabevel.core.map.views

import android.content.res.ColorStateList
import android.view.View
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.notifyGetDirectionsEvent
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.handlers.InfoButtonEventsHandler
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment : PTRFragment() {

    private var mapFragment: PTRMapFragment? = null

    private var searchFragment: SearchFragment? = null

    private var mapEventsHandler: MapEventsHandler? = null

    private val fragmentTag: String = PTRMapWidgetFragment::class.java.simpleName

    private var widgetConfiguration: PTRMapWidgetConfiguration? = null

    private var calculatingNavigation = AtomicBoolean(false)

    private var pendingAction: (() -> Unit)? = null

    private var isReady = false

    private var isNavigating = false

    private var deepLinkAction: PTRDeepLinkAction? = null

    private var webViewDialog: FullScreenWebViewDialog? = null

    private var navigationCancelled = false

    private var routeCancelled = false

    private val pendingTasksHandler = PendingTasksHandler()

    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    private val loadingHandler = PTRHandler()

    private val focusHandler = PTRHandler()

    private val levelHandler = PTRHandler()

    private val toastHandler = PTRHandler()

    private val retryHandler = PTRHandler()

    private val uiExecutor = PointrExecutor.ui

    private var mapAnimationType: PTRMapAnimationType? = null

    // ------------------- Listeners Handling ----------------------

    private fun setPoiLoadingIfPoi(
        thisRun: LocationAware,
        binding: FragmentMapWidgetBinding,
        it: PTRListener
    ) {
        // Only POI destinations put the details view into loading. Other LocationAware targets
        // leave it unchanged.
        if (thisRun !is Poi) {
            return
        }
        when (it) {
            is PoiDetailEventsListener -> {
                it.setLoading(binding.poiDetailsView, isLoading = true)
            }
        }
    }

    // --------------- Start navigation --------------------

    private fun onPathSessionResult(
        fragment: PTRMapWidgetFragment,
        onStartNavigationResult: ((infoMessage: String?) -> Unit)?,
        locationAware: LocationAware,
        binding: FragmentMapWidgetBinding,
        error: PTRBaseError?,
        pathSession: PathSession?
    ) {
        // navigationCancelled is read here on the pathfinding result and again inside
        // applyNavigationSession on the UI thread. A cancel that arrives after this check but
        // before the UI runnable still stops the session from being applied.
        when {

            // In case the navigation hasn't been cancelled in the meantime, start the navigation session.
            !navigationCancelled -> {
                // Notify the listeners that pathfinding has finished.
                fragment.advertise { notifyPoiLoadingState(locationAware, binding, it) }

                when {

                    // If an error occurred while calculating the navigation path, handle it,
                    // report it with the callback and notify that the navigation process has ended.
                    error != null -> {
                        // Handle the error, retrying starts the navigation again.
                        handlePathSessionError(error) { fragment.startNavigation(locationAware) }
                        // Notify that the pathfinding/initial part of navigation has ended, but also report the error.
                        onStartNavigationResult?.invoke(error.message)
                        // Both flags are cleared on error so the widget can accept a new start
                        // request. The error message has already gone to the caller.
                        calculatingNavigation.set(false)
                        isNavigating = false
                    }

                    // If the navigation session was started normally, do the necessary:
                    // Callback that navigation was calculated successfully (error == null).
                    // Notify that the navigation process has ended.
                    else -> {
                        // The session is applied on the UI thread because it hides and shows
                        // views. isNavigating is set there, not here, so it stays false until the
                        // session is really started.
                        uiExecutor.runOnUiThread { applyNavigationSession(fragment, pathSession, binding) }

                        // The success callback fires once the post is queued, not after
                        // applyNavigationSession has run. A caller may therefore see success
                        // before the path is on screen, or even when a late cancel then drops it.
                        onStartNavigationResult?.invoke(null)
                        calculatingNavigation.set(false)
                    }
                }
            }

            // In case the navigation has been cancelled at some point, notify that the pathfinding/initial part of navigation has ended.
            else -> {
                calculatingNavigation.set(false)
                isNavigating = false
                // A cancelled run still reports back, with a non-null message, so callers waiting
                // on the result are not left hanging.
                onStartNavigationResult?.invoke("pathfinding cancelled")
            }
        }
    }

    private fun applyNavigationSession(
        fragment: PTRMapWidgetFragment,
        pathSession: PathSession?,
        binding: FragmentMapWidgetBinding
    ) {
        when {

            // In case the navigation hasn't been cancelled in the meantime, start the navigation session.
            !navigationCancelled -> {
                // A null session with no error is dropped silently, and isNavigating stays false.
                if (pathSession != null) {
                    // Hide the Quick Access POIs.
                    fragment.mapFragment?.hideQuickAccessPois()
                    // Hide the mark my car sheet in case it's being shown.
                    binding.markMyCarSheet.hide()
                    // Start the navigation session.
                    startNavigationSession(pathSession)
                    // Hide SearchFragment if it's visible from before.
                    searchFragment?.hide()
                    // Mark the navigation as in progress.
                    isNavigating = true
                }
            }

            // In case the navigation has been cancelled at some point, do nothing.
            else -> {
                Plog.v("Navigation cancelled - will not set path session")
                // The busy flag is cleared here too, because the cancel raced the UI post and no
                // other path would release it.
                calculatingNavigation.set(false)
            }
        }
    }

    private fun setPoiDetailsLoading(
        binding: FragmentMapWidgetBinding,
        it: PTRListener
    ) {
        when (it) {
            is PoiDetailEventsListener -> it.setLoading(binding.poiDetailsView, isLoading = true)
        }
    }


    // ---------------- Directions ------------

    // Called once the path to the POI has been calculated for the directions.
    // Records the directions event, then either handles the error or shows the route summary.
    private fun onDirectionsPathReady(
        poi: Poi,
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        error: PTRBaseError?,
        path: Path?
    ) {
        // Record get directions event
        notifyGetDirectionsEvent(Pointr.getPointr()?.positionManager?.currentCalculatedLocation, poi, path)

        // Notify the listeners that the path calculation has finished.
        fragment.advertise { notifyPoiDetailsLoadingState(binding, it) }

        // The retry lambda recalculates the route summary for the same POI. Setting routeCancelled
        // here also makes any later onRouteSummaryPathReady skip showing the summary until the
        // flag is reset.
        if (error != null) {
            handlePathSessionError(error) {
                fragment.calculateRouteSummaryForPoi(poi)
            }
            Plog.e(error.message)
            routeCancelled = true
            calculatingNavigation.set(false)
        } else {
            // The route summary touches views, so it is posted to the UI thread. routeCancelled
            // and the path are checked again there because a cancel can land between this post and
            // its run.
            uiExecutor.runOnUiThread {
                onRouteSummaryPathReady(fragment, path, poi)
            }
        }
    }

    // Either the route has been cancelled, and the route summary is not shown, or there is a path and it is shown.
    private fun onRouteSummaryPathReady(fragment: PTRMapWidgetFragment, path: Path?, poi: Poi) {
        when {

            // Checked first, so a cancel wins even when a valid path arrived. Every branch clears
            // calculatingNavigation, so a new calculation can start whichever way this ends.
            routeCancelled -> {
                Plog.v("Cancelled route - will not show RouteSummary")
                fragment.calculatingNavigation.set(false)
            }

            path != null -> {
                // Show the path on the poi on the map
                fragment.showPathOnPoi(path, poi)

                // Hide SearchFragment if it's visible from before.
                searchFragment?.hide()

                fragment.calculatingNavigation.set(false)
            }

            // If there is no path, go back to the last active search state.
            else -> {
                searchFragment?.redirectToLastActiveState()
                fragment.calculatingNavigation.set(false)
            }
        }
    }

    private fun reportMapViewBindingNull(onFocusResult: ((PTRBaseError?) -> Unit)?) {
        // The missing-binding case is reported to the caller as an error, not thrown.
        val error = PTRBaseError(ErrorCause.MapViewBindingNull)
        onFocusResult?.invoke(error)
    }

    private fun ignoreError(ptrBaseError: PTRBaseError?) {
    }

    // --------------------- Focus ---------------------

    private fun animateToPoiOnLevel(
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        onViewBoxUpdated: ((PTRBaseError?) -> Unit)?,
        level: Level,
        messageTag: String?
    ) {

        // If the caller passed no callback, invokeNoLevelError takes the finish result instead.
        fragment.mapFragment?.animateMapViewToPoi(
            poiDetailsModel.poi,
            animate,
            onFinished = onViewBoxUpdated ?: this@PTRMapWidgetFragment::invokeNoLevelError
        )

        // Switch the PTRMapView underlying floor/level to the one of the POI
        fragment.mapFragment?.mapEventsWorker?.switchLevel(level, false)
    }

    private fun onPoiFocusResult(
        fragment: PTRMapWidgetFragment,
        poi: Poi,
        maxAnimationDuration: Double,
        onFocusResult: ((PTRBaseError?) -> Unit)?,
        error: PTRBaseError?
    ) {
        when (error != null) {
            true -> {
                // Error callbacks go through the single-thread executor. This keeps them off the
                // caller's thread and in submission order with the other focus callbacks.
                fragment.executorService.submit {
                    invokeErrorCallback(onFocusResult, error)
                }
            }
            else -> {
                mapFragment?.let {
                    val coordinates = poi.getLocation()
                    // When no UI configuration sets a tilt, 45 degrees is used.
                    val defaultTiltDegrees = userInterfaceConfiguration?.quickAccessTiltAngleInDegrees ?: 45.0
                    val callback: ((PTRBaseError?) -> Unit) = { internalError -> submitErrorCallback(fragment, onFocusResult, internalError) }
                    // animate is fixed to false, so maxAnimationDuration is passed along but the
                    // move itself is not animated here.
                    it.focus(
                        latitude = coordinates.lat,
                        longitude = coordinates.lon,
                        degrees = defaultTiltDegrees,
                        duration = maxAnimationDuration,
                        animate = false,
                        onViewBoxUpdated = callback)
                }
            }
        }
    }

    private fun invokeErrorCallback(onFocusResult: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        onFocusResult?.invoke(error)
    }

    private fun submitErrorCallback(fragment: PTRMapWidgetFragment, onFocusResult: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        fragment.executorService.submit { invokeFocusCallback(onFocusResult, error) }
    }

    private fun showPoiDetailsOnMap(
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        poiEventOrigin: PTRPoiEventOrigin
    ) {
        // Hide SearchFragment if it's visible from before.
        searchFragment?.hide()
        // Set the model to the poi details layout and show it.
        fragment.advertiseSetRichModelAndShow(binding.poiDetailsView, poiDetailsModel, animate, poiEventOrigin)

        // Unhighlight the previous Poi (if any).
        val previousPoi = mapFragment?.highlightedPoi
        // The old highlight is removed before the new one is added. Selecting the same POI again
        // therefore unhighlights it and then highlights it again.
        if (previousPoi != null) {
            fragment.mapFragment?.unhighlightPoi(previousPoi)
        }

        val poiToHighlight = poiDetailsModel.poi

        fragment.mapFragment?.highlightPoi(poiToHighlight)
    }

    private fun setPoiModelAndShow(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        poiEventOrigin: PTRPoiEventOrigin,
        it: PTRListener
    ) {
        // Both the origin-aware call and the plain setModelAndShow run on every
        // PoiDetailEventsListener. The model is applied twice per listener.
        val listener = it as? PoiDetailEventsListener
        listener?.setModelAndShowWithOrigin(poiDetailsView, poiDetailsModel, animate, poiEventOrigin)

        when (it) {
            is PoiDetailEventsListener -> it.setModelAndShow(poiDetailsView, poiDetailsModel, animate)
        }
    }

    private fun focusOnPoiByAnimation(
        animationType: PTRMapAnimationType,
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        onPoiSelected: ((PTRBaseError?) -> Unit)?,
        animate: Boolean
    ) {
        when (animationType) {
            // flyOver uses the tilted focus. Every other animation type uses the plain focus with
            // the caller's animate flag.
            PTRMapAnimationType.flyOver -> {
                fragment.focusMapOnPoiWithTiltedMap(poiDetailsModel.poi, onPoiSelected)
            }
            else -> {
                fragment.focusMapOnPoi(
                    poiDetailsModel = poiDetailsModel,
                    animate = animate,
                    onViewBoxUpdated = onPoiSelected
                )
            }
        }
    }

    // Start and stop loading. When we're loading and we have selected a POI it's the PoiDetailsView's responsibility.
    private fun updateLoadingState(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, isLoading: Boolean) {
        // Disable the bottom button of poi details view (if any).
        fragment.advertise { setBottomButtonEnabledIfPoi(binding, isLoading, it) }

        // Disable the bottom button of the route summary view.
        binding.routeSummaryView.setBottomButtonEnabled(isEnabled = !isLoading)

        // Show/hide the loading layout.
        when {

            // If the loading view is disabled in the configuration, don't do anything.
            widgetConfiguration?.isLoadingViewEnabled == false && isLoading == true -> {
                // This returns from the whole method, so a disabled loader also skips the
                // end-of-loading steps below. Those steps only run when isLoading is false, and
                // this branch needs it true, so they were never due anyway.
                return
            }

            // Else, show the loading view.
            else -> {
                // Apply the theme colors to the loading screen views.
                binding.loader.setBackgroundColor(theme.backgroundColor.v1000)
                binding.cardView.setCardBackgroundColor(theme.backgroundColor.v1000)
                binding.loaderExitButton.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
                binding.loaderExitButton.setTextColor(theme.foregroundColor.v100)
                // The theme colours are applied again on each call, so a theme change shows up the
                // next time the loader toggles.
                binding.loader.setViewVisible(visible = isLoading)
            }
        }

        // When done loading, also hide the onboarding screen.
        // Show the focus on the selected poi if there is any.
        if (!isLoading) {
            // When loading ends, focus goes back to whichever sheet is open. POI details is
            // checked first, so if both are open it wins.
            fragment.mapWidgetBinding?.onboardingLoadingScreen?.visibility = View.GONE
            when {
                binding.poiDetailsView.isExpandedOrPeeking -> {
                    binding.poiDetailsView.poiDetailsModel?.let { fragment.focusMapOnPoi(it) }
                }
                binding.routeSummaryView.isExpandedOrPeeking -> {
                    // Focus the map on the poi stored in the route summary model.
                    val routePoi = binding.routeSummaryView.routeSummaryModel.poi

                    routePoi?.let {
                        // The route summary model may hold no POI, and in that case the map is not
                        // moved.
                        fragment.mapFragment?.animateMapViewToPoi(it, onFinished = ::notifyNoBuilding)
                    }
                }
            }
        }
    }

    private fun setBottomButtonEnabledIfPoi(binding: FragmentMapWidgetBinding, isLoading: Boolean, it: PTRListener) {
        val listener = it as? PoiDetailEventsListener
        listener?.setBottomButtonEnabled(binding.poiDetailsView, isEnabled = !isLoading)
    }

    //========================================
    // Exit and info button handling
    //========================================

    private fun handleInfoClick(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, it: View?) {
        fragment.advertise { notifyExitButtonClicked(fragment, binding, it) }
    }

    private fun notifyExitButtonClicked(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, it: PTRListener) {
        val listener = it as? ExitButtonEventsListener
        listener?.onExitClicked(fragment, binding.exitButton)
    }

    private fun configureInfoButton(binding: FragmentMapWidgetBinding, fragment: PTRMapWidgetFragment) {
        // The widget setting overrides the UI configuration, which overrides the default of true.
        // For example, widget null and UI false gives a hidden button.
        val isInfoButtonVisible = widgetConfiguration?.isInfoButtonEnabled ?: (userInterfaceConfiguration?.isInfoButtonEnabled ?: true)
        binding.infoButton.setViewVisible(visible = isInfoButtonVisible)

        val isInfoButtonEnabled = widgetConfiguration?.isInfoButtonEnabled ?: (userInterfaceConfiguration?.isInfoButtonEnabled ?: true)

        // A disabled button stays hidden and gets no click handler or events handler.
        if (!isInfoButtonEnabled) return

        // Setup internal events handling
        infoButtonEventsHandler = infoButtonEventsHandler ?: InfoButtonEventsHandler()

        with(binding.infoButton) {

            // This is reached only when the flag is true, so it just confirms the visibility
            // already set above.
            setViewVisible(visible = true)

            setOnClickListener { onInfoButtonClick(fragment, binding, it) }
        }
    }
}
