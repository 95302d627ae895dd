/*
 * Reacts to map fragment callbacks on behalf of a map widget fragment that it holds only weakly.
 * Pan, zoom, rotate and fling gestures collapse the level selector on the UI thread and flag user
 * interaction. Map, marker and feature taps wait for the widget's end-of-loading task handler,
 * then restore the highlighted POI's detail view unless navigation is running or being calculated.
 * Focused-site detection waits for the fragment-ready handler and then chooses which building and
 * level to show. The returnToCampusToast field is shared state across these paths: it is queued
 * when no site is detected and is dismissed by tracking, site-detection and completion checks.
 */
package com.brabevel.core.map.handlers

import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.MapCameraController
import com.brabevel.MapFocusController
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRMapViewBounds
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import java.lang.ref.WeakReference

open class MapEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : MapEventsListener {


    /**
     * Every use goes through get(), so once the widget fragment is collected, each callback that
     * needs it silently does nothing.
     */
    private val mapWidgetRef = WeakReference(mapWidgetFragment)

    /**
     * Non-null means a return-to-campus toast is queued and not yet dismissed; onSiteLoadResult
     * checks it so that a second toast is never queued on top of the first.
     */
    private var returnToCampusToast: ToastMessageModel? = null

    override fun mapDidReceiveTap(
        mapFragment: PTRMapFragment,
        tappedLocation: CalculatedLocation
    ) {

        // The map tap only schedules the idle refresh, which runs once the widget's end-of-loading
        // handler releases it.
        handleMapEndLoading()
    }

    override fun mapDidReceiveTapOnMarker(marker: PTRMapViewMarker) {
        handleMapEndLoading()
    }

    override fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {
        mapWidgetRef.get()?.apply {
            collapseLevelSelectorOnUi(this)

            // Selection is posted to the UI thread separately from the level-selector collapse, so
            // the two steps are independent UI-thread tasks.
            executor.runOnUiThread {
                selectPoiIfIdle(this, poi)
            }

        }
    }


    private fun selectPoiIfIdle(thisRun: PTRMapWidgetFragment, poi: Poi) {
        // Taps on POIs are dropped while a route is active or still being calculated, so the route
        // view is not replaced by a POI selection.
        if (thisRun.isNavigating || thisRun.isCalculatingNavigation.get()) return
        thisRun.onPoiClicked(poi, false, false, PTRMapAnimationType.standard, null, origin = PTRPoiEventOrigin.MapClick, isUserEvent = true)
    }

    override fun mapDidChangeRegion(mapFragment: PTRMapFragment, animated: Boolean) {

    }


    override fun mapDidZoom(mapFragment: PTRMapFragment, zoomValue: Double) {
        mapWidgetRef.get()?.apply {
            collapseLevelSelectorOnUi(this)
            userInteractionOccurred = true
        }
        // The camera controller's last-update time is stamped before the fragment reacts to the
        // new zoom value.
        MapCameraController.setLastUpdateTime(System.currentTimeMillis())
        mapFragment.handleZoomChange(zoomValue)

        logTrackingMode(mapFragment)
    }



    override fun mapDidRotate(mapFragment: PTRMapFragment, rotationalDirection: Double) {
        mapWidgetRef.get()?.apply {
            collapseLevelSelectorOnUi(this)
            userInteractionOccurred = true
        }
    }

    override fun mapDidScrollTo(mapFragment: PTRMapFragment, bounds: PTRMapViewBounds) {
        mapWidgetRef.get()?.apply {
            collapseLevelSelectorOnUi(this)
            userInteractionOccurred = true
        }

        logTrackingMode(mapFragment)
    }

    override fun mapDidReceiveFling(mapFragment: PTRMapFragment) {
        mapWidgetRef.get()?.apply {
            collapseLevelSelectorOnUi(this)
            userInteractionOccurred = true
        }
    }

    override fun mapDidStartLoading(mapFragment: PTRMapFragment) {

    }


    override fun mapDidEndLoading(mapFragment: PTRMapFragment) {

    }

    override fun mapDidUpdateStyle(mapFragment: PTRMapFragment) {
        // The path is redrawn only after the fragment-ready handler runs the block;
        // redrawCurrentPath does nothing when there is no current path.
        mapFragment.fragmentReadyTaskHandler.handle {
           redrawCurrentPath(mapFragment)
        }
    }


    override fun mapDidDetectVisibleSites(
        mapFragment: PTRMapFragment,
        site: List<Site>,
        buildings: List<Building>
    ) {
    }

    override fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
        // Only listeners that are MapWidgetEventsListener receive the error; other listeners are
        // passed over by notifyFailure.
        mapWidgetRef.get()?.advertise {
            notifyFailure(ptrError, it)
        }
    }


    @Deprecated(
        "use [mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError)] instead",
        ReplaceWith(
            "mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError)",
            "com.brabevel.core.map.models.events_listeners.MapEventsListener"
        )
    )
    override fun mapDidFailToLoad(mapFragment: PTRMapFragment, failure: Exception) {

    }

    override fun mapDidChangeLevel(
        mapFragment: PTRMapFragment,
        level: Level,
        shouldZoomToLevel: Boolean
    ) {
        // Listeners are told about the level change before the fragment applies it.
        mapFragment.locationWorker?.advertiseLevelChange()

        mapFragment.handleLevelChange(level)


    }

    override fun mapDidChangeTrackingMode(
        mapFragment: PTRMapFragment,
        previousTrackingMode: MapTrackingMode,
        newTrackingMode: MapTrackingMode
    ) {
        mapFragment.locationWorker?.advertiseTrackingModeChange()

        // The toast is dismissed only when all three hold: tracking is active, the current
        // location has a site, and a toast is pending. For example, active tracking with a
        // site-less location leaves the toast in place.
        if (mapFragment.trackingModeWorker?.isTrackingActive() != true || mapFragment.locationWorker?.currentCalculatedLocation?.site == null || returnToCampusToast == null) return

        val toast = returnToCampusToast
        toast?.let {
            mapFragment.mapWidget?.get()?.apply {
                dismissToastMessage(it)
            }
        }

        // Cleared even when the widget reference is gone, so a later failed detection can queue a
        // fresh toast.
        returnToCampusToast = null
    }



    override fun mapDidDetectFocusedSite(
        mapFragment: PTRMapFragment,
        site: Site?,
        buildings: List<Building>
    ) {
        // The completion callback receives null on success or a message that
        // onSiteDetectionComplete logs as a warning.
        detectSiteWhenReady(mapFragment, site, buildings) { detectionFailureMessage ->
            onSiteDetectionComplete(mapFragment, site, detectionFailureMessage)
        }
    }


    override fun onMapDidReceiveTapOnCar(mapFragment: PTRMapFragment, feature: Feature) {
        mapWidgetRef.get()?.apply {
            val layoutState = searchFragment?.layoutState
            // Car taps are ignored during route calculation and in any search layout other than
            // Base.
            if (isCalculatingNavigation.get()) {
                Plog.v("ignoring car-feature tap : path session active")
                return
            }
            if (layoutState != PTRSearchLayoutState.Base) {
                Plog.v("ignoring car-feature tap : invalid search state")
                return
            }
            // Any highlighted POI is unhighlighted first, so it does not stay highlighted while
            // the car is selected.
            mapFragment.highlightedPoi?.let { mapFragment.unhighlightPoi(it) }
            mapWidgetRef.get()?.selectMyCar {}
        }
    }

    override fun onMapDidReceiveTapOnQuickAccessMarker(
        poi: Poi,
        number: Int
    ) {
        mapWidgetRef.get()?.apply {
            this.mapFragment?.onQuickAccessItemTapped(poi, number)
        }

    }

    override fun mapDidReceiveTapOnFeature(
        mapFragment: PTRMapFragment,
        feature: Feature
    ) {
        handleMapEndLoading()
    }

    override fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {
    }

    override fun mapDidReceiveTapOnBuilding(
        mapFragment: PTRMapFragment,
        building: Building
    ) {
    }

    private fun collapseLevelSelectorOnUi(fragment: PTRMapWidgetFragment) {
        // A null binding means the widget view is not available, so there is no selector to
        // collapse.
        val binding = fragment.mapWidgetBinding ?: return
        fragment.executor.runOnUiThread {
            collapseLevelSelector(binding)
        }
    }

    private fun collapseLevelSelector(binding: FragmentMapWidgetBinding) {
        // Collapsing happens only when the selector is expanded; calling collapseSelections is
        // skipped otherwise.
        if (binding.levelSelectorView.isLevelSelectorViewExpanded) {
            binding.levelSelectorView.collapseSelections()
        }
    }

    private fun handleMapEndLoading() {
        mapWidgetRef.get()?.apply {
            mapDidEndLoadingTaskHandler.handle {
                scheduleIdleCheck(this, this@MapEventsHandler)
            }
        }
    }


    private fun detectSiteWhenReady(
        fragment: PTRMapFragment,
        site: Site?,
        buildings: List<Building>,
        onComplete: (String?) -> Unit
    ) {
        // Detection is deferred until the fragment-ready handler runs it, so site and building
        // state is read only at that point.
        fragment.fragmentReadyTaskHandler.handle {
            runSiteDetection(this, fragment, site, buildings, onComplete)
        }
    }

    private fun runSiteDetection(
        handler: MapEventsHandler,
        mapFragment: PTRMapFragment,
        site: Site?,
        buildings: List<Building>,
        onComplete: (String?) -> Unit
    ) {
        handler.detectSite(mapFragment, site, buildings, onComplete)
    }


    /**
     * The checks run in order: skip cases, toast dismissal, no buildings, then building
     * resolution. Each path calls onComplete once, with "No building detected" only for an empty
     * building list.
     */
    private fun detectSite(
        mapFragment: PTRMapFragment,
        site: Site?,
        buildings: List<Building>,
        onComplete: (String?) -> Unit
    ) {
        val runWithSite = site != null
        val trackingEnabled = mapFragment.trackingModeWorker?.isTrackingActive() ?: false
        val pathActive = mapFragment.currentPathSession != null
        // Tracking the user inside the shown site with a known level: nothing to do
        if (trackingEnabled && runWithSite && mapFragment.site == site) {
            if (mapFragment.locationWorker?.currentCalculatedLocation?.level != null) {
                Plog.i("Site detection is not required")
                onComplete(null)
                return
            }
        }
        // A highlighted poi or a category list keeps the current map unless a path session runs
        if ((mapFragment.highlightedPoi != null ||
                    mapWidgetRef.get()?.searchFragment?.layoutState == PTRSearchLayoutState.CategoryPois) &&
            !pathActive
        ) {
            Plog.i("Site detection is not required")
            onComplete(null)
            return
        }
        if (runWithSite) {
            // Any visible site counts here, even if it differs from the one the user had chosen
            // for search.
            Plog.v("a valid site is visible dismissing return to campus toast message")
            val toast = returnToCampusToast
            toast?.let {
                mapFragment.mapWidget?.get()?.apply {
                    dismissToastMessage(it)
                }
            }
            returnToCampusToast = null
        }
        val userSelectedSite = mapWidgetRef.get()?.searchFragment?.searchSite
        // onComplete is called right away with the failure message; it does not wait for
        // showLevel's asynchronous result, which onSiteLoadResult handles later.
        if (buildings.isEmpty()) {
            Plog.v("No buildings detected")
            mapFragment.mapDataWorker?.let { worker ->
                worker.showLevel(null) { result ->
                    onSiteLoadResult(worker, site, userSelectedSite, this, mapFragment, result)
                }
            }
            onComplete("No building detected")
            return
        }

        // Sources are tried in this order: the worker's current building, then the widget's
        // user-selected building. When both are null, a building is picked from the detected list
        // and detection completes.
        val building =
            mapFragment.mapDataWorker?.getCurrentBuilding() ?: mapWidgetRef.get()?.userSelectedBuilding
            ?: return selectBuildingFromList(mapFragment, site, buildings).run {
                onComplete(null)
            }


        // A current building that is not among the detected ones is replaced by a choice from the
        // list.
        val detectedBuilding =
            buildings.firstOrNull { it == building } ?: return selectBuildingFromList(
                mapFragment,
                site,
                buildings
            ).run {
                onComplete(null)
            }

        val outdoorBuilding = Pointr.getPointr()?.siteManager?.outdoorBuilding


        // With an outdoor building defined, the outdoor building is kept only when it is the sole
        // detected building. For example, if it is detected together with building A,
        // selectBuildingFromList is used instead, which prefers A.
        if (outdoorBuilding != null) {
            if (detectedBuilding.internalIdentifier != outdoorBuilding.internalIdentifier)
                showBuildingLevel(mapFragment, site, detectedBuilding).run {
                    onComplete(null)
                }
            else {
                if (buildings.size < 2) {
                    showBuildingLevel(mapFragment, site, detectedBuilding).run {
                        onComplete(null)
                    }
                } else {
                    selectBuildingFromList(mapFragment, site, buildings).run {
                        onComplete(null)
                    }
                }
            }
        } else {
            showBuildingLevel(mapFragment, site, detectedBuilding).run {
                onComplete(null)
            }
        }
    }

    /**
     * changeSite is always called, even with a null site. The rest of the method runs only when no
     * site was found: it refreshes the car sheet and queues a toast when the user had chosen a
     * search site and no toast is pending.
     */
    private fun onSiteLoadResult(thisRun: MapFocusController,
                                 site: Site?,
                                 userSelectedSite: Site?,
                                 handler: MapEventsHandler,
                                 mapFragment: PTRMapFragment,
                                 result: PTRBaseError?
    ) {
        thisRun.changeSite(site)
        if (site != null) {
            Plog.v("Showing site")
            return
        }
        Plog.v("No site detected")
        thisRun.getFragmentRef().get()?.apply {
            mapWidgetBinding?.apply {
                markMyCarSheet?.updateView()
            }
        }
        if (userSelectedSite == null || handler.returnToCampusToast != null) {
            return
        }
        Plog.v("Queueing return to campus toast message")
        handler.returnToCampusToast =
            ToastMessageModel.createReturnToCampusToastMessageModel(
                mapFragment, userSelectedSite
            )
        mapFragment.mapWidget?.get()?.apply {
            // The non-null assertion holds because the field was assigned on the line above within
            // this same call.
            queueToastMessageModel(handler.returnToCampusToast!!)
        }
    }

    /**
     * The preference order is: the building the user is located in, then the first building that
     * is not the outdoor building, then the first building. The last fallback requires a non-empty
     * list, which detectSite guarantees by returning early on an empty one.
     */
    private fun selectBuildingFromList(
        fragment: PTRMapFragment,
        site: Site?,
        buildings: List<Building>
    ) {
        val currentLocation = fragment.locationWorker?.currentCalculatedLocation
        val locationBuilding =
            buildings.firstOrNull { building ->
                currentLocation != null &&
                        (building.internalIdentifier == currentLocation.building?.internalIdentifier)
            }
        val building = locationBuilding ?: buildings.firstOrNull {
            // The outdoor building is read again for each candidate, inside the predicate.
            val outdoorBuilding = Pointr.getPointr()?.siteManager?.outdoorBuilding
            !(outdoorBuilding != null && it.internalIdentifier == outdoorBuilding.internalIdentifier)
        } ?: buildings.first()
        showBuildingLevel(fragment, site, building)
    }

    private fun showBuildingLevel(
        fragment: PTRMapFragment,
        site: Site?,
        building: Building
    ) {
        // Returns early when the building is already shown, so the current level and camera stay
        // as they are.
        if (fragment.mapDataWorker?.getCurrentBuilding() == building) return
        val currentLocation = fragment.locationWorker?.currentCalculatedLocation
        // Level choice: first, the level with the same index as the current one. For example, if
        // level 2 is shown, building B's level 2 is chosen. Otherwise the user's located level is
        // used when the user is in this building, and otherwise the building's default level.
        val level = building.levels.firstOrNull {
            it.index ==
                    (fragment.mapDataWorker?.getCurrentLevel() ?: return@firstOrNull false).index
        } ?: if (currentLocation != null &&
            currentLocation.building?.internalIdentifier == building.internalIdentifier
        ) {
            currentLocation.level
        } else building.defaultLevel

        // The chosen level is shown without zooming or animation.
        fragment.mapDataWorker?.showLevelInternal(level, shouldZoomLevel = false, animationType = PTRMapAnimationType.none)

        // When no level could be chosen, the site is shown instead, provided one is known.
        if (level == null && site != null) {
            fragment.mapDataWorker?.showSite(site, false)
        }
    }

    private fun onSiteDetectionComplete(
        mapFragment: PTRMapFragment,
        site: Site?,
        detectionFailureMessage: String?
    ) {
        if (detectionFailureMessage != null) {
            Plog.w(detectionFailureMessage)
        }
        val currentLocation = mapFragment.locationWorker?.currentCalculatedLocation

        mapWidgetRef.get()?.apply {
            // Wayfinding availability is recomputed from the latest location after every
            // detection, successful or not.
            locationUpdatesEventsHandler?.handleWayfindingAvailability(mapFragment.locationWorker?.currentCalculatedLocation)
        }

        // The toast is cleared only when detection succeeded and the focused site equals the
        // user's located site.
        if (returnToCampusToast != null && site != null && site == currentLocation?.site && detectionFailureMessage == null) {
            returnToCampusToast?.let {
                mapFragment.mapWidget?.get()?.apply {
                     dismissToastMessage(it)
                }
            }
            returnToCampusToast = null
        }
    }

    private fun advertisePoiDetails(fragment: PTRMapWidgetFragment) {
        val binding = fragment.mapWidgetBinding ?: return
        // Nothing is restored unless both the binding and a highlighted POI exist.
        val poi = fragment.mapFragment?.highlightedPoi ?: return

        fragment.advertise {
            // Only listeners that are PoiDetailEventsListener receive the RestoreToDefault action
            // for the highlighted POI.
            restorePoiDetailView(binding, poi, it)
        }
    }

    private fun scheduleIdleCheck(thisRun: PTRMapWidgetFragment, handler: MapEventsHandler) {
        thisRun.executor.runOnUiThread {
            refreshIdleMap(thisRun, handler)
        }
    }

    private fun refreshIdleMap(thisRun: PTRMapWidgetFragment, handler: MapEventsHandler) {
        // While navigating or calculating a route, the idle refresh leaves the level selector and
        // POI details unchanged.
        if (thisRun.isNavigating || thisRun.isCalculatingNavigation.get()) return
        with(handler) {
            collapseLevelSelectorOnUi(thisRun)
        }
        advertisePoiDetails(thisRun)
    }

    private fun redrawCurrentPath(thisRun: PTRMapFragment) {
        val currentPath = thisRun.currentPath ?: return
        thisRun.pathWorker?.showPath(currentPath)
    }

    private fun logTrackingMode(fragment: PTRMapFragment) {
        Plog.v("tracking mode: ${fragment.trackingModeWorker?.currentMode}")
        // In NO_TRACKING mode this branch only writes a log line; no toast is shown here.
        if (fragment.trackingModeWorker?.currentMode == MapTrackingMode.NO_TRACKING) {
            Plog.v("decide if we should show center my position toast message")

        }
    }

    private fun notifyFailure(ptrError: PTRError, listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onFailure(ptrError)
    }

    private fun restorePoiDetailView(
        binding: FragmentMapWidgetBinding,
        poi: Poi,
        listener: PTRListener
    ) {
        (listener as? PoiDetailEventsListener)?.apply {
            onPoiDetailViewAction(
                binding.poiDetailsView,
                PoiDetailViewAction.RestoreToDefault,
                poi
            )
        }
    }
}
