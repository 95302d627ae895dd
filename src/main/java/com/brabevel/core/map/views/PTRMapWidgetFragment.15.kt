package com.brabevel.core.map.views

import android.app.Dialog
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PTRMapWidgetFragment : PTRFragment() {

    private var userSelectedPoi: Poi? = null
    private var currentLevel: Level? = null
    private var currentSite: Site? = null
    private var currentBuilding: Building? = null
    private val pendingTasks: PendingTasksHandler = PendingTasksHandler()
    private val secondaryPendingTasks: PendingTasksHandler = PendingTasksHandler()
    /**
     * A single worker thread, so errors passed to handleError reach handleUiError one at a time in
     * submission order.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(1)
    private var userInteractionOccurred = false
    private var mapFragment: PTRMapFragment? = null

    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null

    // Applies the system gesture insets to the view and consumes them
    private fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures())
        applyInsets(v, insets)
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Error handling is queued on secondaryPendingTasks, not pendingTasks, so it does not wait
     * behind show steps, and handleUiError then runs on the executor thread instead of the
     * caller's thread.
     */
    private fun handleError(ptrError: PTRError, onComplete: (PTRBaseError?) -> Unit) {
        secondaryPendingTasks.handle {
            executorService.submit {
                handleUiError(ptrError, onComplete)
            }
        }
    }

    // region show_site
    private fun showSiteByExternalIdentifier(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        showSite(siteExternalIdentifier, animationType, onComplete)
    }

    private fun onSiteLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        site: Site?,
        theError: PTRBaseError?
    ) {
        // The requested site is recorded before the pending task runs, so the current location
        // reflects the request even if loading then fails.
        updateLocation(site = site)
        pendingTasks.handle {
            // A null site with no error is still treated as a failure, falling back to
            // CouldntFetchSite as the cause.
            if (theError != null || site == null) {
                this.handleError(PTRError.NoSite.apply {
                    ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchSite).apply {
                        errorIntent = ErrorIntent.SHOW_SITE
                        setAsShowApiError(SHOW_API_STAGES.Site, showApiHandler)
                    }
                }, onComplete)
                return@handle
            }

            showSiteWithRetry(site, animationType, showApiHandler, onComplete)
        }
    }

    private fun showSiteWithRetry(
        site: Site,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        updateLocation(site = site)
        pendingTasks.handle {
            runShowSite(site, animationType, showApiHandler, onComplete)
        }
    }

    private fun loadSite(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // The data worker switches site before tiles are requested, so the tile callback sees the
        // new site as current.
        mapDataWorker?.changeSite(site)

        restorePoiDetails()
        mapFragment?.loadTilesForSite(site) { error ->
            onSiteTilesLoaded(site, animationType, onComplete, error)
        }

        updateLocation(site = site)
        pointr?.analyticsManager?.addDisplayMapEvent(site)
    }

    private fun onSiteTilesLoaded(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit, theError: PTRBaseError?) {
        // A tile load failure ends the flow here: the map is not shown and the loader visibility
        // is left unchanged.
        if (theError != null) {
            onComplete(theError)
            return
        }
        refreshLoaderVisibility()
        mapFragment?.show(site, animationType, onComplete)
    }

    private fun runShowSite(site: Site, animationType: PTRMapAnimationType, showApiHandler: () -> Unit, onComplete: (PTRBaseError?) -> Unit) {
        loadSite(site, animationType) { error ->
            if (error != null) {
                // Site failures are sent straight to listeners as onFailure, while building and
                // level failures go through handleError; onComplete still receives the raw error.
                advertise { listener ->
                    (listener as? MapWidgetEventsListener)?.onFailure(PTRError.NoSite.apply {
                        ptrUIError = PTRUIError(error.cause).apply {
                            errorIntent = ErrorIntent.SHOW_SITE
                            setAsShowApiError(SHOW_API_STAGES.Site, showApiHandler)
                        }
                    })
                }
                onComplete(error)
                return@loadSite
            }
            // onComplete runs before listeners hear onMapLoadEnded, so the caller sees success
            // first.
            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }
    //endregion

    //region show_building
    private fun showSiteOfBuilding(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // The building is assumed to have a site; a null site throws here.
        showSite(building.site!!, animationType, onComplete)
    }

    private fun onBuildingLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        building: Building?,
        site: Site?,
        theError: PTRBaseError?
    ) {
        updateLocation(site = site, building = building)
        pendingTasks.handle {
            // Any missing part of the chain (site or building) or an error fails the whole
            // request.
            if (theError != null || site == null || building == null) {
                handleError(PTRError.NoBuilding.apply {
                    ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchBuilding).apply {
                        errorIntent = ErrorIntent.SHOW_BUILDING
                        // The failed stage is Site when the site itself is missing, otherwise
                        // Building, so a retry restarts at the earliest missing step.
                        setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Building, showApiHandler)
                    }
                }, onComplete)
                return@handle
            }

            showBuildingWithRetry(building, animationType, showApiHandler, onComplete)
        }
    }

    private fun showBuildingWithRetry(
        building: Building,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        updateLocation(building = building)
        pendingTasks.handle {
            runShowBuilding(building, animationType, showApiHandler, onComplete)
        }
    }

    private fun loadBuilding(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        restorePoiDetails()
        // The camera is moved to the default level's bounds without animation before tiles load,
        // so the later show starts from that area.
        mapDataWorker?.focusOnLevelBounds(building.defaultLevel, animate = false)
        mapFragment?.loadTilesForBuilding(building) { error ->
            onBuildingTilesLoaded(building, animationType, onComplete, error)
        }

        pointr?.analyticsManager?.addDisplayMapEvent(building)
    }

    private fun onBuildingTilesLoaded(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit, theError: PTRBaseError?) {
        if (theError != null) {
            onComplete(theError)
            return
        }
        refreshLoaderVisibility()
        mapFragment?.show(building, animationType, onComplete)
    }

    private fun runShowBuilding(building: Building, animationType: PTRMapAnimationType, showApiHandler: () -> Unit, onComplete: (PTRBaseError?) -> Unit) {
        loadBuilding(building, animationType) { error ->
            if (error != null) {
                val uiError = PTRUIError(error.cause).apply {
                    errorIntent = ErrorIntent.SHOW_BUILDING
                    setAsShowApiError(SHOW_API_STAGES.Building, showApiHandler)
                }
                handleError(PTRError.NoBuilding.apply { ptrUIError = uiError }, onComplete)
                return@loadBuilding
            }

            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }
    //endregion

    //region show_level
    private fun showSiteOfLevel(level: Level, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // With no building or no site on the level, nothing is shown and onComplete is never
        // called.
        if (level.building?.site != null) {
            showSite(level.building?.site!!, animationType, onComplete)
        }
    }

    private fun onLevelLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        level: Level?,
        building: Building?,
        site: Site?,
        theError: PTRBaseError?
    ) {
        updateLocation(site = site, building = building, level = level)
        pendingTasks.handle {
            // A missing building does not block showing the level here; only the level and site
            // are required.
            if (theError == null && level != null && site != null) {
                showLevelWithRetry(level, animationType, enableMapViewport, showApiHandler, onComplete)
                return@handle
            }

            // When the site is known, the show handler is called once right away, before the error
            // is handled.
            if (site != null) {
                showApiHandler()
            }
            handleError(PTRError.NoLevel.apply {
                ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchLevel).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    // Site stage if the site is missing, otherwise Level stage.
                    setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level, showApiHandler)
                }
            }, onComplete)
        }
    }

    private fun showLevelWithRetry(
        level: Level,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        updateLocation(site = level.building?.site, building = level.building, level = level)
        pendingTasks.handle {
            runShowLevel(level, animationType, enableMapViewport, showApiHandler, onComplete)
        }
    }

    private fun loadLevel(level: Level, animationType: PTRMapAnimationType, enableMapViewport: Boolean, onComplete: (PTRBaseError?) -> Unit) {
        restorePoiDetails()
        mapDataWorker?.focusOnLevelBounds(level = level)
        mapFragment?.loadTilesForLevel(level) { error ->
            onLevelTilesLoaded(level, enableMapViewport, animationType, onComplete, error)
        }

        updateLocation(level = level)
        pointr?.analyticsManager?.addDisplayMapEvent(level)
    }

    private fun onLevelTilesLoaded(
        level: Level,
        enableMapViewport: Boolean,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit,
        theError: PTRBaseError?
    ) {
        if (theError != null) {
            onComplete(theError)
            return
        }
        refreshLoaderVisibility()
        // Any camera error is replaced by a single MaplibreCameraError cause, so the caller never
        // sees the original camera error.
        mapFragment?.show(level, enableMapViewport, animationType = animationType) { camError ->
            onComplete(if (camError != null) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    private fun runShowLevel(
        level: Level,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        loadLevel(level, animationType, enableMapViewport) { error ->
            if (error != null) {
                val theUIError = PTRUIError(error.cause).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(SHOW_API_STAGES.Level, showApiHandler)
                }
                handleError(PTRError.NoLevel.apply {
                    ptrUIError = theUIError
                }, onComplete)
                return@loadLevel
            }

            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }
    //endregion

    private fun updateLocation(site: Site? = null, building: Building? = null, level: Level? = null, location: LocationAware? = null) {
        // Each later argument overrides what earlier ones set: building replaces the site with its
        // own, level replaces both, and location replaces all three. For example, passing site A
        // together with a building in site B leaves currentSite as B.
        if (site != null) {
            currentSite = site
        }

        if (building != null) {
            currentBuilding = building
            currentSite = building.site
        }

        if (level != null) {
            currentLevel = level
            currentBuilding = level.building
            // The level's building or site may be null, and then it clears the current value,
            // unlike a null argument, which leaves the current value as it is.
            currentSite = level.building?.site
        }

        if (location != null) {
            // Only a Poi location updates userSelectedPoi; other locations leave the previous
            // selection in place.
            if (location is Poi) {
                userSelectedPoi = location
            }
            currentLevel = location.location.level
            currentBuilding = location.location.building
            currentSite = location.location.site
        }

        // Every location update clears the user-interaction flag, including calls that pass no
        // arguments.
        setUserInteractionOccurred(false)
    }

}
