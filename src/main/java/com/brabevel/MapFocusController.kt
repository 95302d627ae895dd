/*
 * Tracks which site, building and level the map widget shows, and moves the camera to them. Entry
 * points such as showSite, showBuilding and showLevelInternal update the current level, then the
 * building, then the site. They redraw the level-filtered map layers on the UI thread and then
 * pass either a bounding box or the user's location to MapCameraController, reporting the result
 * through an optional completion. canFocusOn decides when the camera follows the user's position
 * instead of the requested bounds. As a DataManager.Listener the class turns site data events into
 * map load state updates, and arrangeZoomLevels rewrites style layer zoom ranges from zooms
 * computed by the geometry manager.
 */
package com.brabevel

import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.isMapboxLocationLayer
import com.brabevel.core.map.models.isMarkMyCarLayer
import com.brabevel.core.map.models.isPTRLayer
import com.brabevel.core.map.models.updateLevel
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.Layer
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The fragment and its map view are only read through weak references, so the controller does not
 * keep a closed map widget alive.
 */
internal class MapFocusController(
    fragment: PTRMapWidgetFragment?,
    siteBuildingGeometryManager: SiteBuildingGeometryManager,
) : DataManager.Listener {

    /**
     * Supplies the site and building zooms that updateZoomBoundsForSite feeds into
     * arrangeZoomLevels.
     */
    private val geometryManager: SiteBuildingGeometryManager = siteBuildingGeometryManager
    private var currentSite: Site? = null
    private var currentBuilding: Building? = null
    private var currentLevel: Level? = null
    /**
     * Holds the most recent non-null level: it is written only when a new current level is not
     * null, so clearing currentLevel leaves it unchanged.
     */
    private var lastLevel: Level? = null
    /**
     * Keyed by site internalIdentifier; true means an edit of that site started while it was
     * current and has not yet been finished by resetSiteState.
     */
    private val siteReadyStates = mutableMapOf<Int, Boolean>()

    private val fragmentRef = WeakReference(fragment)
    private val executor = PointrExecutor(MapFocusController::class.java.toString())
    /**
     * Listeners are added and removed on the background executor but invoked from
     * showLevelOnUiThread on the UI thread; the copy-on-write set lets both happen at once without
     * locking.
     */
    private val levelListeners = CopyOnWriteArraySet<(Level?) -> Unit>()
    /**
     * Captured once at construction, so a map view created later by the map fragment is not seen
     * here.
     */
    private val mapViewRef = WeakReference(fragment?.mapFragment?.mapView)

    init {
        getMinLayerZoom()
    }

    fun cancelPendingJobs() {
        executor.cancelJobs()
    }

    /**
     * Moves the camera to the user's location and, when a farthest POI is known, turns the map
     * toward it; any missing geopoint falls back to a plain focus without orientation.
     */
    private fun focusOnCurrentLocation(completion: ((error: PTRBaseError?) -> Unit)?) {
        val poiManager = Pointr.getPointr()?.poiManager
        if (poiManager != null) {
            val poi = poiManager.getFarthestPoi(getCurrentLocation()!!)
            if (poi != null) {
                val currentGeoPoint = getCurrentLocation()!!.geoPoint
                if (currentGeoPoint == null) {
                    Plog.v("Focusing to location")
                    MapCameraController.focusOnLocation(getCurrentLocation()!!.lat, getCurrentLocation()!!.lon, true, completion = { error -> completion?.invoke(error) })
                    return
                }
                val poiGeoPoint = poi.location.geoPoint
                if (poiGeoPoint == null) {
                    Plog.v("Poi location does not have a valid geopoint. Focusing to location")
                    MapCameraController.focusOnLocation(getCurrentLocation()!!.lat, getCurrentLocation()!!.lon, true, completion = { error -> completion?.invoke(error) })
                    return
                }
                // The initial bearing from the user to the POI comes from Utils in radians and is
                // converted to degrees for the camera; for example, a bearing of π/2 becomes 90.
                val bearing = Utils.computeDistanceAndBearing(currentGeoPoint, poiGeoPoint).getInitialBearing()
                val orientation = Math.toDegrees(bearing)
                Plog.v("Focusing to location with orientation")
                // Rotation is requested only when switching from no tracking (or an unknown or
                // unavailable mode) into one of the four tracking modes listed, so an ongoing
                // tracking session is not rotated again.
                val shouldRotate = fragmentRef.get()?.trackingModeEventsHandler?.prevTrackingMode.let {
                    (it == MapTrackingMode.NO_TRACKING || it == null || it == MapTrackingMode.NOT_AVAILABLE)
                    &&
                    fragmentRef.get()?.trackingModeEventsHandler?.currentTrackingMode.let {
                        (it == MapTrackingMode.LOCATION_TRACKING || it == MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION || it == MapTrackingMode.OUTDOOR_PATH_TRACKING || it == MapTrackingMode.PATH_TRACKING)
                    }
                }

                MapCameraController.focusOnLocationWithOrientation(
                    latitude = getCurrentLocation()!!.lat,
                    longitude = getCurrentLocation()!!.lon,
                    bearing = orientation,
                    shouldRotate = shouldRotate,
                    completion = { error -> completion?.invoke(error) }
                )
                return
            }
        }

        Plog.v("Focusing to location only")
        MapCameraController.focusOnLocation(getCurrentLocation()!!.lat, getCurrentLocation()!!.lon, true, completion = { error -> completion?.invoke(error) })
    }

    private fun getCurrentLocation(): CalculatedLocation? {
        return fragmentRef.get()?.mapFragment?.locationWorker?.currentCalculatedLocation
    }

    fun getLastLevel(): Level? {
        return lastLevel
    }

    fun getBuildingOutlineLayer(): Layer? {
        return fragmentRef.get()?.mapFragment?.mapBoxMap?.get()?.style?.getLayer("fill_building-outline_ptr")
    }

    fun getCurrentLevel(): Level? {
        return currentLevel
    }

    fun getFragmentRef(): WeakReference<PTRMapWidgetFragment?> {
        return fragmentRef
    }

    /** The level shown when no user level applies: the current building's default level. */
    fun defaultLevel(): Level? {
        // When no building is selected, the default level of the current site's first building is
        // used; the result is null if neither is available.
        return currentBuilding?.defaultLevel ?: currentSite?.buildings?.firstOrNull()?.defaultLevel
    }

    fun getCurrentSite(): Site? {
        return currentSite
    }

    fun addLevelListener(listener: (level: Level?) -> Unit) {
        executor.runOnBackground {
            this.levelListeners.add(listener)
        }
    }

    fun removeLevelListener(listener: (level: Level?) -> Unit) {
        executor.runOnBackground {
            this.levelListeners.remove(listener)
        }
    }

    /**
     * Makes the given site the current one and loads its data
     */
    fun changeSite(site: Site?) {
        // Selecting the same site again does nothing, so search and data loading are not
        // restarted.
        if (currentSite != site) {
            assignCurrentSite(site)

            site?.also {
                fragmentRef.get()?.searchFragment?.setSite(site)

                // Data loading is requested only for a non-null site; switching to no site leaves
                // the data manager untouched.
                val dataManager = Pointr.getPointr()?.dataManager
                dataManager?.loadDataForSite(site)
            }
        }
    }

    /**
     * Recalculates the outline zoom levels from the given site and its buildings
     */
    fun updateZoomBoundsForSite(site: Site?) {
        // Layer zoom changes must run on the UI thread, so calls from other threads re-dispatch
        // themselves and return.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { updateZoomBoundsForSite(site) }
            return
        }
        site ?: return

        val starterZoom = geometryManager.calculateSiteZoom(site)
        // Starts at the largest value so that the first building sets the minimum; with no
        // buildings it stays Double.MAX_VALUE, and arrangeZoomLevels then returns early because no
        // layer max zoom is that large.
        var starterOutlineZoom = Double.MAX_VALUE

        for (building in site.buildings) {
            val outlineZoom = geometryManager.calculateBuildingZoom(building)

            // Keeps the smallest building zoom; for buildings at 17.2 and 16.8 the outline zoom
            // becomes 16.8.
            starterOutlineZoom = Math.min(outlineZoom, starterOutlineZoom)
        }

        arrangeZoomLevels(starterZoom, starterOutlineZoom)
    }

    /**
     * Focuses the map on the given building.
     * @param building Building to focus on
     * @param completion Called when the camera move ends or fails.
     */
    fun focusOnBuilding(building: Building?, completion: ((error: PTRBaseError?) -> Unit)?) {
        // Building focus always jumps without animation, whatever animation other callers use.
        val animationType = PTRMapAnimationType.none
        if (building == null) {
            val cause = ErrorCause.GivenBuildingNull
            Plog.e(ErrorCategory.InternalError, cause)
            completion?.invoke(PTRBaseError(cause))
            return
        }

        // focus on the user's location instead when it is inside the current building
        if (canFocusOn(shouldCreateBoundaries = true, LocationLevel.building)) {
            return focusOnCurrentLocation(completion)
        }

        // The building's own bounding box is used with zooming forced on, so the camera always
        // moves unless the location branch above was taken.
        focusOnBoundingBox(building.boundingBox, true, animationType, -1.0, -1.0, completion)
    }

    /**
     * Shows the given level on the location layers of the map
     */
    fun showLevelOnMap(level: Level) {
        // Unlike showLevelOnUiThread, only the location layers get the new level here, and level
        // listeners are not notified.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { showLevelOnMap(level) }
            return
        }

        mapViewRef.get()?.getMapAsync { mapboxMap ->
            mapboxMap.style?.layers
                ?.filter { it.isMapboxLocationLayer() }
                ?.forEach { it.updateLevel(level) }
        }
    }

    private fun assignCurrentSite(site: Site?) {
        if (currentSite != site) {
            currentSite = site
            // The work is handed to the fragment's ready-task handler. Inside it, currentSite is
            // read when the block runs, while the offline region uses the captured site, so a
            // later site change before it runs makes the two differ.
            fragmentRef.get()?.mapFragment?.let { mapFragment ->
                mapFragment.fragmentReadyTaskHandler.handle {
                    updateZoomBoundsForSite(currentSite)
                    site?.let {
                        Plog.v("PTRMapOfflineManager - New site is set. Creating offline region for site: ${it.title}")
                        mapFragment.createOfflineRegion(it)
                    }
                }
            }
        }
    }

    fun getCurrentBuilding(): Building? {
        return currentBuilding
    }

    fun showSite(
        site: Site?,
        shouldZoomLevel: Boolean = true,
        shouldFocusLevel: Boolean = false,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completionHandler: ((error: PTRBaseError?) -> Unit)? = null
    ) {
        Plog.v("Showing Site = $site" +
            "\t\t" +
            "with animation: ${animationType.name}"
        )

        // when the site is the same and doesn't need to be zoomed - simply return
        if (currentSite == site && !shouldZoomLevel) {
            Plog.v("Will not focus on site: ${site?.title}")
            completionHandler?.invoke(null)
            return
        }

        // When switching to a new site with no level shown, the default level of the site's first
        // building is shown right away; currentSite itself changes only after the camera callback
        // below.
        if (currentSite != site && currentLevel == null) {
            currentLevel = site?.buildings?.firstOrNull()?.defaultLevel
            currentLevel?.also { lastLevel = it }

            if (fragmentRef.get()?.mapFragment?.isFlyoverFinish() == true) {
                fragmentRef.get()?.mapWidgetBinding?.markMyCarSheet?.updateView()
            }

            currentLevel?.also {
                showLevelOnUiThread(it)
            }
        }
        // shouldZoomLevel decides whether the camera moves at all, and shouldFocusLevel becomes
        // focusOnSite's shouldCreateBoundaries, which controls whether the user's location can
        // take over.
        focusOnSite(site, shouldZoomLevel, shouldFocusLevel, animationType) { error ->
            if (currentSite == site) {
                completionHandler?.invoke(error)
            } else {
                // the focused site is not the current one yet - reset level and building, then switch site
                showLevelInternal(null, shouldZoomLevel = false, shouldFocusLevel = false)
                // If currentLevel was already null, the call above returns early without clearing
                // the building, so the building is cleared here explicitly before changeSite runs.
                selectBuilding(null, completion = null)
                changeSite(site)
                completionHandler?.invoke(error)
            }
        }
    }

    fun selectBuilding(building: Building?, completion: ((String?) -> Unit)?) {
        // Reports an already selected building as a non-null message instead of refreshing again;
        // a null completion means success.
        if (currentBuilding == building) {
            val errorMessage = "Building was already `${building?.title}"
            completion?.invoke(errorMessage)
            return
        }

        currentBuilding = building
        fragmentRef.get()?.searchFragment?.categoryBuilding = building
        // The level selector worker's untyped result is passed on only when it is a String; any
        // other result reaches the caller as null.
        fragmentRef.get()?.mapFragment?.levelSelectorWorker?.refreshLevelsWhenMapLoaded(fragmentRef.get(), currentLevel, getCurrentLocation(), completion?.let { done -> { result: Any? -> done(result as? String) } })
    }

    fun showLevel(level: Level?, completion: ((PTRBaseError?) -> Unit)?) {
        // A null level returns without invoking completion.
        if (level != null) {
            focusOnLevelBounds(
                level,
                shouldZoomSite = true,
                shouldFocusLevel = false,
                animationType = PTRMapAnimationType.none,
                northLatitude = -1.0,
                eastLongitude = -1.0,
                completion = completion
            )
        }
    }

    /**
     * Shows the given building at its default level
     */
    fun showBuilding(
        building: Building,
        shouldZoomLevel: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completionHandler: ((error: PTRBaseError?) -> Unit)? = null
    ) {
        // Falls back to the building's first level when no default is set; a building with no
        // levels passes null, which clears the current level, building and site.
        showLevelInternal(
            building.defaultLevel ?: building.levels.firstOrNull(),
            shouldZoomLevel = shouldZoomLevel,
            animationType = animationType,
            completionHandler = completionHandler
        )
    }

    fun showLevelInternal(
        level: Level?,
        shouldZoomLevel: Boolean = true,
        shouldShowLevelSelector: Boolean = false,
        shouldFocusLevel: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        northLatitude: Double = -1.0,
        eastLongitude: Double = -1.0,
        completionHandler: ((error: PTRBaseError?) -> Unit)? = null
    ) {
        val shortTitle = level?.shortTitle
        val buildingTitle = level?.building?.title
        val siteTitle = level?.building?.site?.title

        Plog.v("Show `$shortTitle/$buildingTitle/$siteTitle` shouldZoomLevel: $shouldZoomLevel shouldFocusLevel: $shouldFocusLevel")

        // Re-showing the current level skips the level, building and site updates and only
        // refocuses when asked to.
        if (currentLevel == level) {
            if (level != null && shouldFocusLevel) {
                return focusOnLevelBounds(
                    level,
                    shouldZoomLevel,
                    shouldShowLevelSelector,
                    animationType,
                    northLatitude,
                    eastLongitude,
                    completion = completionHandler
                )
            }
            completionHandler?.invoke(null)
            return
        }

        // in case level id changed - refresh the list
        currentLevel = level
        // lastLevel is written only for non-null levels, so getLastLevel keeps returning the
        // previous level after the map is cleared.
        currentLevel?.also { lastLevel = it }

        if (fragmentRef.get()?.mapFragment?.isFlyoverFinish() == true) {
            fragmentRef.get()?.mapWidgetBinding?.markMyCarSheet?.updateView()
        }

        // The building is changed before the site, because changeSite reads
        // currentBuilding's site.
        selectBuilding(level?.building, completion = null)
        changeSite(currentBuilding?.site)

        // The null case still ran selectBuilding and changeSite above, so it clears the building
        // and the site before it completes.
        if (level == null) {
            completionHandler?.invoke(null)
            return
        }

        this.updateLevelSelector(level)
        showLevelOnUiThread(level)

        if (shouldFocusLevel) {

            // while tracking, let the tracking handler react when the shown level is not the user's level
            fragmentRef.get()?.mapFragment?.trackingModeWorker?.let{ trackingModeWorker ->
                if(trackingModeWorker.isTrackingActive() ){
                    if(getCurrentLocation()?.level != level){
                        fragmentRef.get()?.trackingModeEventsHandler?.handleLevelChange()
                    }
                }
            }

            // The arguments are passed by position: shouldZoomLevel fills shouldZoomSite, and
            // shouldShowLevelSelector fills focusOnLevelBounds's shouldFocusLevel, which then
            // becomes canFocusOn's shouldCreateBoundaries.
            return focusOnLevelBounds(
                level,
                shouldZoomLevel,
                shouldShowLevelSelector,
                animationType,
                northLatitude,
                eastLongitude,
                completion = completionHandler
            )
        }

        completionHandler?.invoke(null)
    }


    /**
     * True only when every check passes: the user is inside a site, the widget config enables
     * focusing on the first location, search is in its base layout, no POI is highlighted, and
     * tracking is active (a missing tracking worker counts as active). The location must also
     * match the current site, building or level, depending on locationLevel.
     */
    private fun canFocusOn(shouldCreateBoundaries: Boolean, locationLevel: LocationLevel): Boolean {
        val previousLocation = fragmentRef.get()?.mapFragment?.locationWorker?.getPreviousLocation()
        // the user's location has just appeared inside a site
        val isFirstSiteLocation = previousLocation?.site == null && getCurrentLocation()?.site != null

        // The boundaries flag can be replaced by a first-in-site location: with
        // shouldCreateBoundaries false, focusing still happens when the previous location had no
        // site and the current one does.
        return getCurrentLocation()?.site != null
                && fragmentRef.get()?.widgetConfig?.shouldFocusOnFirstUserLocation ?: false
                && fragmentRef.get()?.searchFragment?.layoutState == PTRSearchLayoutState.Base
                && fragmentRef.get()?.mapFragment?.highlightedPoi == null
                && (shouldCreateBoundaries || isFirstSiteLocation)
                && (fragmentRef.get()?.mapFragment?.trackingModeWorker?.isTrackingActive() ?: true)
                && when (locationLevel) {
                    LocationLevel.site -> getCurrentLocation()?.site == currentSite
                    LocationLevel.building -> getCurrentLocation()?.building == currentBuilding
                    else -> getCurrentLocation()?.level == currentLevel
                }
    }

    /**
     * Focuses the map on the given site
     * @param site Site to focus on
     * @param shouldFallbackToOverviewZoom If false, the camera is not moved.
     */
    fun focusOnSite(
        site: Site?,
        shouldFallbackToOverviewZoom: Boolean = true,
        shouldCreateBoundaries: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completionHandler: ((error: PTRBaseError?) -> Unit)? = null
    ) {
        // A null site is reported through the completion as GivenSiteNull rather than thrown.
        if (site == null) {
            val cause = ErrorCause.GivenSiteNull
            Plog.e(ErrorCategory.InternalError, cause)
            completionHandler?.invoke(PTRBaseError(cause))
            return
        }

        // focus on the user's location instead when it is inside the current site
        if (canFocusOn(shouldCreateBoundaries, LocationLevel.site)) {
            return focusOnCurrentLocation(completionHandler)
        }

        val siteBounds = site.boundingBox
        if (siteBounds == null) {
            val cause = ErrorCause.CouldntCreateSiteBounds
            // The site title is passed as the argument of the CouldntCreateSiteBounds message.
            Plog.e(ErrorCategory.InternalError, cause, args = *arrayOf(site.title))
            completionHandler?.invoke(PTRBaseError(cause))
            return
        }

        Plog.v("Focusing on site: ${site.title}")
        focusOnBoundingBox(siteBounds, shouldFallbackToOverviewZoom, animationType, -1.0, -1.0, completionHandler)
    }

    internal fun focusOnLevelBounds(
        level: Level,
        shouldZoomSite: Boolean = true,
        shouldFocusLevel: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        northLatitude: Double = -1.0,
        eastLongitude: Double = -1.0,
        completion: ((error: PTRBaseError?) -> Unit)? = null
    ) {

        // The user's location takes priority only when it is on the current level; otherwise the
        // camera goes to the bounds of the whole building.
        if (canFocusOn(shouldFocusLevel, LocationLevel.level)) {
            return focusOnCurrentLocation(completion)
        }

        // Level focus uses the bounds of the level's building, so every level of one building
        // frames the same area.
        val buildingBounds = level.building?.boundingBox

        if (buildingBounds == null) {
            val error = PTRBaseError(ErrorCause.CouldntCreateBuildingBounds)
            // The error message is built with the level index as its argument, because there are
            // no bounds to describe.
            Plog.e(error.createErrorMessage(arrayOf(arrayOf(level.index))))
            completion?.invoke(error)
            return
        }

        focusOnBoundingBox(buildingBounds, shouldZoomSite, animationType, northLatitude, eastLongitude, completion)
    }

    private fun focusOnBoundingBox(
        bounds: BoundingBox,
        shouldZoomOnLevel: Boolean,
        animationType: PTRMapAnimationType,
        northLatitude: Double,
        eastLongitude: Double,
        completionHandler: ((error: PTRBaseError?) -> Unit)?
    ) {
        // With zooming off, the camera stays where it is and the completion reports success.
        if (!shouldZoomOnLevel) {
            Plog.v("No need to focus on level")
            completionHandler?.invoke(null)
            return
        }

        // Any camera error is replaced by a MaplibreCameraError without its details; a successful
        // move completes with null.
        MapCameraController.animateToBounds(bounds, animationType, northLatitude, eastLongitude) { error ->
            if (error != null) {
                val cause = ErrorCause.MaplibreCameraError
                Plog.e(ErrorCategory.MaplibreFailure, cause)
                completionHandler?.invoke(PTRBaseError(cause))
            } else {
                completionHandler?.invoke(null)
            }
        }
    }

    /**
     * Selects the given level in the level selector and refreshes its level list
     * @param level The level to select
     */
    private fun updateLevelSelector(level: Level) {
        val mapWidgetFragment = fragmentRef.get() ?: return

        mapWidgetFragment.executor.runOnUiThread {
            // The selected model is marked as the user's level when the user's calculated level
            // equals the level being shown.
            val userLevel = mapWidgetFragment.mapFragment?.locationWorker?.currentCalculatedLocation?.level
            val levelViewModel = LevelViewModel(level, userLevel == level, true)
            val binding = mapWidgetFragment.mapWidgetBinding ?: return@runOnUiThread

            binding.levelSelectorView.setSelectedLevelModel(levelViewModel)
            if (mapWidgetFragment.mapFragment?.levelSelectorWorker != null) {
                // The level list is rebuilt from the fragment's own building, level and last
                // location, not from this controller's fields.
                mapWidgetFragment.mapFragment?.levelSelectorWorker?.createLevelViewModels(
                    mapWidgetFragment.building,
                    mapWidgetFragment.level,
                    mapWidgetFragment.lastCalculatedLocation
                )?.let { levels ->
                    binding.levelSelectorView.updateLevelsList(levels.toMutableList())
                }
            }
        }
    }

    /**
     * Unlike showLevelOnMap, this updates every PTR and location layer and then notifies level
     * listeners.
     */
    private fun showLevelOnUiThread(level: Level) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { showLevelOnUiThread(level) }
            return
        }
        mapViewRef.get()?.getMapAsync { mapboxMap ->
            // outline layers are shared by all levels
            mapboxMap.style?.layers?.forEach { layer ->
                if ((layer.isPTRLayer() || layer.isMapboxLocationLayer())
                    && !layer.id.contains("building-outline")
                    && !layer.id.contains("site-outline")
                ) {
                    layer.updateLevel(level)
                }
            }
        }

        // Listeners run right after the map request is made, not inside its callback, so they do
        // not wait for the layer filters to be updated.
        levelListeners.forEach { it.invoke(level) }
    }

    override fun onDataManagerCompleteAllForSite(site: Site, isEdited: Boolean, success: Boolean, errors: List<ErrorMessage>?) {
        // Failed loads are ignored here, so the load state last advertised stays in place.
        if (success) {
            if (site == currentSite) {
                // update UI logic
                resetSiteState(site)
            } else {
                // case site is null, but updStatus to new open site
                if (currentSite == null && siteReadyStates[site.internalIdentifier] == true) {
                    // update UI logic
                    resetSiteState(site)
                }
            }
        }
    }

    /**
     * Only edits of the current site are tracked; the state shown is UPDATING when content is
     * already ready and PREPARING otherwise.
     */
    override fun onDataManagerStartDataManagementForSite(site: Site, isEdited: Boolean) {
        super.onDataManagerStartDataManagementForSite(site, isEdited)

        if (site == currentSite) {
            if (isEdited) {
                siteReadyStates[site.internalIdentifier] = true
                val hasData = Pointr.getPointr()?.dataManager?.isSiteContentReady(site)
                fragmentRef.get()?.advertise { listener ->
                    (listener as? MapWidgetEventsListener)?.onMapLoadStateUpdate(
                        if (hasData == true) PtrDataLoadState.UPDATING else PtrDataLoadState.PREPARING
                    )
                }
            }
        }
    }

    /**
     * Clears the ready flag so a later completion with no current site does not repeat this reset,
     * and advertises UPTO_DATE to map widget listeners.
     */
    private fun resetSiteState(site: Site) {
        siteReadyStates[site.internalIdentifier] = false

        fragmentRef.get()?.searchFragment?.setSite(site)
        fragmentRef.get()?.advertise { listener ->
            if (listener is MapWidgetEventsListener) {
                listener.onMapLoadStateUpdate(PtrDataLoadState.UPTO_DATE)
            }
        }
    }

    /**
     * Get the approximate distance between the user's location and a specific POI
     * @param poi Destination POI
     * @return approximate distance, 0 when it cannot be calculated
     */
    fun getDistanceToPoi(poi: Poi): Int {
        val currentLoc = getCurrentLocation()

        var referenceLoc: Location? = null
        if (currentLoc != null) {
            // A fully valid location is used directly; a location that is only geo-valid is
            // accepted just when it is inside a site.
            if (currentLoc.isValid) {
                referenceLoc = currentLoc
            } else if (currentLoc.isGeoValid && currentLoc.site != null) {
                // a geo-valid location inside a site is enough
                referenceLoc = currentLoc
            }
        }

        if (referenceLoc == null) return 0
        // The path manager's distance is truncated, so 12.7 becomes 12; a missing path manager or
        // distance also gives 0.
        return Pointr.getPointr()?.pathManager?.getApproximateDistance(referenceLoc, poi)?.toInt() ?: 0
    }

    fun getPoiDetails(poi: Poi?): PoiDetailsModel? {
        // A null POI yields null; for any other POI the distance is always computed, and 0 means
        // it could not be calculated.
        poi ?: return null
        val dis = getDistanceToPoi(poi)
        return PoiDetailsModel(poi, dis, true)
    }

    /**
     * Get minimum zoom level between all map layers - buildings/sites borders
     */
    private fun getMinLayerZoom(): Float {
        // if on some layer minZoom is not defined - it's set to 0.0 by default - that's
        // missing the real minimal zoom from other layers. So everywhere where we do not care
        // about those - take it into account.
        val style = fragmentRef.get()?.mapFragment?.mapBoxMap?.get()?.style ?: run {
            Plog.w("style is null")
            return 0.0f
        }

        // Only PTR layers with a positive min zoom count, excluding outline layers, fill and
        // fill-extrusion layers, and mark-my-car layers. For min zooms of 15 and 16.5 the result
        // is 15; if no layer qualifies, Float.MAX_VALUE is returned.
        var minLayerZoom = style.layers
            .filter { it.isPTRLayer() && it.minZoom > 0 }
            .filter { !it.id.contains("building-outline") && !it.id.contains("site-outline")
            }
            .filter { it !is FillLayer && it !is FillExtrusionLayer && !it.isMarkMyCarLayer()}
            .fold(Float.MAX_VALUE) { minZoom, layer -> kotlin.math.min(minZoom, layer.minZoom) }

        return minLayerZoom
    }

    /**
     * Arranges the minimum and maximum zoom levels of the outline, building and Pointr layers
     * from the given site and building outline zoom levels.
     */
    fun arrangeZoomLevels(starterZoom: Double, starterOutlineZoom: Double) {
        val style = fragmentRef.get()?.mapFragment?.mapBoxMap?.get()?.style ?: run {
            Plog.w("Style is null. Cannot arrange zoom levels!")
            return
        }

        val buildingOutlineLayer = getBuildingOutlineLayer() ?: run {
            Plog.w("Building outline layer `fill_building-outline_ptr` does not exist in the style. Cannot arrange zoom levels!")
            return
        }

        val buildZoom = buildingOutlineLayer.maxZoom
        // After one arrangement, the outline max zoom is starterOutlineZoom minus 0.1, so
        // repeating the call with the same value stops here. Only a lower outline zoom, such as 16
        // after 17, shifts the layers again.
        if (buildZoom < starterOutlineZoom) {
            Plog.i("Building outline layer's maximum zoom level `${buildingOutlineLayer.maxZoom}` is already less than calculated value `$starterOutlineZoom`. No need to rearrange zoom levels.")
            return
        }

        // Read before the loop below changes any layer, so dz is based on the style's original PTR
        // min zooms.
        val minLayerZoom = getMinLayerZoom()

        // the map's minimum zoom follows the site outline only when dynamic minimum zoom is enabled
        val dynamicZoomingOn = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.enableDynamicMinimumZoomLevel ?: true

        // The 0.1 offset makes each outline disappear just before the next zoom range starts; for
        // example, a site zoom of 15 and a building zoom of 17 give 14.9 and 16.9.
        val sOutlineZ = starterZoom.toFloat() - 0.1f
        val buildingOutlineZ = starterOutlineZoom.toFloat() - 0.1f

        if (dynamicZoomingOn) {
            fragmentRef.get()?.mapFragment?.let {
                // The fragment's minimum zoom is only ever lowered to the site outline value,
                // never raised.
                if (it.minimumZoomLevel > sOutlineZ) it.minimumZoomLevel = sOutlineZ.toDouble()
            }
        }

        // The shift that moves the lowest PTR min zoom onto the building outline limit; with a
        // minimum of 18 and an outline of 16.9, dz is 1.1.
        val dz = minLayerZoom - buildingOutlineZ

        for (layer in style.layers) {
            // The branches are checked in order, so an outline layer that is also a PTR layer gets
            // the fixed outline range and is not shifted.
            when {
                layer.id.contains("site-outline") -> {
                    layer.minZoom = 0.0f
                    layer.maxZoom = sOutlineZ
                }
                layer.id.contains("building-outline") -> {
                    layer.minZoom = 0.0f
                    layer.maxZoom = buildingOutlineZ
                }
                layer.isPTRLayer() -> {
                    // Max zooms of 24 or more stay fixed, and shifted values are capped at 24;
                    // with dz 1.1, a max zoom of 20 becomes 18.9.
                    if (layer.maxZoom < 24) {
                        layer.maxZoom = kotlin.math.min(layer.maxZoom - dz, 24f)
                    }
                    // Layers without a min zoom (0) keep it; others shift down but never below 0,
                    // so 18 becomes 16.9.
                    if (layer.minZoom > 0) {
                        layer.minZoom = kotlin.math.max(layer.minZoom - dz, 0f)
                    }
                }
                layer.id == "buildings" || layer.id == "buildings-3D" || layer.id == "meta-buildings" -> {
                    layer.minZoom = 0.0f
                    layer.maxZoom = buildingOutlineZ
                }
                layer.isMarkMyCarLayer() -> {
                    // Mark-my-car layers appear exactly where the building outline ends and stay
                    // visible up to zoom 24.
                    layer.minZoom = buildingOutlineZ
                    layer.maxZoom = 24.0f
                }
            }
        }
    }
}
