/*
 * Resolves sites, buildings, levels, POI categories and POIs from internal or external
 * identifiers, and starts path sessions to locations or POIs. Each result goes to a callback whose
 * error argument is null on success. Public finders check cheap preconditions on the caller's
 * thread, then hand blocking work to one executor. The blocking helpers register a listener
 * holding a semaphore, wait with a timeout, and re-read SDK state afterwards. Composite lookups
 * nest callbacks, so a path to a POI runs site loading, then POI loading, then path waiting, each
 * as its own executor task.
 */
package com.brabevel

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Async helpers for looking up [Site], [Building], [Level], [Poi], and routing from IDs.
 *
 * Each lookup validates inputs, runs SDK work on a background executor, and returns through a
 * callback with an optional [PTRBaseError] (null on success). Internal helpers chain
 * site → entity → path session as needed.
 */
class PointrDataLookup {

    /**
     * One executor per instance, named after the class. Every background task here (site, POI,
     * category and path work) is submitted to it, including tasks scheduled from inside callbacks
     * already running on it.
     */
    private var executor: PointrExecutor = PointrExecutor(PointrDataLookup::class.java.name)

    /** Returns the singleton [Pointr] instance if initialized. */
    fun pointrOf(): Pointr? = Pointr.getPointr()

    /** Blocks until [PositionManager] has a valid, non-transition location or timeout elapses. */
    fun awaitPositionFix() {
        // Fast path: a geo-valid location that is not of TRANSITION type needs no waiting. The
        // method returns Unit either way, so callers cannot tell a fix from a five-second timeout.
        val currentLocation = pointrOf()?.positionManager?.currentCalculatedLocation
        if (currentLocation?.isGeoValid == true && currentLocation.type != CalculatedLocation.LocationType.TRANSITION) {
            return
        }

        // Zero permits, so tryAcquire succeeds only after a release of this semaphore, which is
        // handed to PositionReadyListener.
        val latch = Semaphore(0)
        val listener = PositionReadyListener(this, latch)
        pointrOf()?.positionManager?.addListener(listener)

        var timeout = false
        try {
            // Fixed five-second limit, not read from configuration.
            timeout = !latch.tryAcquire(5, TimeUnit.SECONDS)
        } finally {
            // The listener is removed in this method only when the wait timed out; on success it
            // is not removed here.
            if (timeout) {
                pointrOf()?.positionManager?.removeListener(listener)
            }
        }
    }

    /** Blocks until a location with a non-null site is available or timeout elapses. */
    fun waitForGeoLocation(durationInSeconds: Long): Boolean {
        // A geo-valid location that already carries a site ends the call at once with true.
        val currentLocation = pointrOf()?.positionManager?.currentCalculatedLocation
        if (currentLocation?.isGeoValid == true && currentLocation.site != null) {
            return true
        }

        // One permit is taken immediately, leaving zero, the same state as a Semaphore(0);
        // tryAcquire then needs a release of this semaphore, which is handed to
        // SiteLocationListener.
        val latch = Semaphore(1)
        latch.acquire()

        val listener = SiteLocationListener(this, latch)
        pointrOf()?.positionManager?.addListener(listener)

        var timeout = false
        try {
            // onPathRequested and findPoiCategoryInSite pass the configured location timeout here,
            // 20 seconds when it is unset.
            timeout = !latch.tryAcquire(durationInSeconds, TimeUnit.SECONDS)
        } finally {
            if (timeout) {
                pointrOf()?.positionManager?.removeListener(listener)
            }
        }

        // Hands back the permit whether the wait succeeded or timed out; the result below does not
        // depend on the semaphore.
        latch.release()

        // The answer is recomputed from the current location rather than from the wait outcome. A
        // fix that lands after tryAcquire gave up still returns true, and a wake-up that left no
        // site still returns false.
        val updatedLocation = pointrOf()?.positionManager?.currentCalculatedLocation
        return updatedLocation?.isGeoValid == true && updatedLocation.site != null
    }

    /** Blocks until a valid calculated location includes a level or timeout elapses. */
    fun waitForLevelFix(): Boolean {
        // Same pattern as waitForGeoLocation, but keyed on the level and with a fixed five-second
        // limit.
        val currentLocation = pointrOf()?.positionManager?.currentCalculatedLocation
        if (currentLocation?.isGeoValid == true && currentLocation.level != null) {
            return true
        }

        val latch = Semaphore(1)
        latch.acquire()

        val listener = LevelLocationListener(this, latch)
        pointrOf()?.positionManager?.addListener(listener)

        var timeout = false
        try {
            timeout = !latch.tryAcquire(5, TimeUnit.SECONDS)
        } finally {
            if (timeout) {
                pointrOf()?.positionManager?.removeListener(listener)
            }
        }

        latch.release()

        val updatedLocation = pointrOf()?.positionManager?.currentCalculatedLocation
        // Re-read after the wait: a geo-valid location whose level is still null gives false even
        // if the semaphore was released.
        return updatedLocation?.isGeoValid == true && updatedLocation.level != null
    }

    /** Blocks until [PathManager] reports readiness for [site] or timeout elapses. */
    fun waitForPathReady(site: Site, durationInSeconds: Long): Boolean {
        // Readiness is per site, so a manager that is ready for a different site still leads to a
        // wait.
        val currentPathManager = pointrOf()?.pathManager
        if (currentPathManager?.isReadyForSite(site) == true) {
            return true
        }

        val pathDataWaitLatch = Semaphore(1)
        val pathReadyListener = PathReadyListener(site, this, pathDataWaitLatch)

        // The permit is taken before the listener is registered, so a release arriving right after
        // registration already counts toward the tryAcquire below.
        pathDataWaitLatch.acquire()
        pointrOf()?.pathManager?.addListener(pathReadyListener)

        var timeout = false
        try {
            timeout = !pathDataWaitLatch.tryAcquire(durationInSeconds, TimeUnit.SECONDS)
        } finally {
            if (timeout) {
                pointrOf()?.pathManager?.removeListener(pathReadyListener)
            }
        }

        pathDataWaitLatch.release()

        val updatedPathManager = pointrOf()?.pathManager
        // Returns the manager's own readiness after the wait. A ready state reached during the
        // wait reports true; anything else, including a timeout, reports false.
        return updatedPathManager?.isReadyForSite(site) == true
    }

    /** Loads site by ID on background thread. */
    fun loadSiteById(
        siteId: Int,
        onComplete: (Site?, PTRBaseError?) -> Unit,
    ) {
        // The INVALID_INTEGER sentinel is rejected before any background work: it never reaches
        // the site manager, and onComplete runs synchronously on the caller's thread.
        if (siteId == PositioningTypes.INVALID_INTEGER) {
            val e = ErrorCause.InvalidSiteId
            // The spread operator passes the id as a vararg argument to the log call.
            Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(siteId))
            onComplete(null, PTRBaseError(e))
            return
        }

        val backgroundRunnable: () -> Unit = { loadSiteByIdAsync(siteId, onComplete) }

        // onComplete is invoked from inside the task, so success and lookup failures arrive on the
        // executor, not on the caller's thread.
        executor.runOnBackground(backgroundRunnable)
    }

    private fun loadSiteByIdAsync(
        siteId: Int,
        onComplete: (Site?, PTRBaseError?) -> Unit
    ) {
        // Always waits for the site cache first, but this returns as soon as any site is cached,
        // not this particular id. An id missing from a non-empty cache therefore fails at once
        // with CouldntFetchSite.
        awaitSitesLoaded()

        val site = pointrOf()?.siteManager?.getSite(siteId)
        if (site != null) {
            // Asks the data manager to load the site's content before reporting success.
            // Content-dependent lookups later call ensureSiteDataLoaded instead of relying on this
            // call.
            pointrOf()?.dataManager?.loadDataForSite(site)
            onComplete(site, null)
        } else {
            val e = ErrorCause.CouldntFetchSite
            Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(siteId))
            onComplete(null, PTRBaseError(e))
        }
    }

    /** Loads site by external ID on background thread. */
    fun loadSiteByExternalId(
        siteExternalIdentifier: String,
        onComplete: (Site?, PTRBaseError?) -> Unit,
    ) {
        // Unlike loadSiteById there is no up-front check, so even an empty identifier is sent to
        // the background and fails there with CouldntFetchSite when no site matches.
        val backgroundRunnable: () -> Unit =
            { loadSiteByExternalIdAsync(siteExternalIdentifier, onComplete) }

        executor.runOnBackground(backgroundRunnable)
    }

    private fun loadSiteByExternalIdAsync(
        siteExternalIdentifier: String,
        onComplete: (Site?, PTRBaseError?) -> Unit
    ) {
        // Looks the site up before waiting, so an already cached site skips awaitSitesLoaded
        // entirely; only a miss waits and then retries once.
        var site = pointrOf()?.siteManager?.getSite(siteExternalIdentifier)
        if (site == null) {
            awaitSitesLoaded()

            site = pointrOf()?.siteManager?.getSite(siteExternalIdentifier)
        }

        if (site != null) {
            pointrOf()?.dataManager?.loadDataForSite(site)
            onComplete(site, null)
        } else {
            val e = ErrorCause.CouldntFetchSite
            Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(siteExternalIdentifier))
            onComplete(null, PTRBaseError(e))
        }
    }

    /** Blocks until sites are cached or site-loading timeout elapses. */
    private fun awaitSitesLoaded() {
        // A null list (no SDK or no site manager) and an empty list both fall through to waiting.
        val sites = pointrOf()?.siteManager?.sites
        if (sites != null && sites.isNotEmpty()) {
            return
        }

        // Zero permits: only a release of this semaphore, which is handed to SiteReadyListener,
        // can satisfy tryAcquire.
        val siteDataWaitLatch = Semaphore(0)
        val siteReadyListener = SiteReadyListener(this, siteDataWaitLatch)

        pointrOf()?.siteManager?.addListener(siteReadyListener)

        // Configured site-data timeout, 60 seconds when configuration is absent. A timeout is not
        // reported; callers simply see the following lookup miss.
        val mapWidgetSiteDataTimeoutInSeconds =
            pointrOf()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.mapWidgetSiteDataTimeoutInSeconds
                ?: 60L

        var timeout = false
        try {
            timeout = !siteDataWaitLatch.tryAcquire(mapWidgetSiteDataTimeoutInSeconds, TimeUnit.SECONDS)
        } finally {
            if (timeout) {
                pointrOf()?.siteManager?.removeListener(siteReadyListener)
            }
        }
    }

    /** Finds a building inside a site by external IDs. */
    fun findBuildingByExternalId(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        onComplete: (Building?, Site?, PTRBaseError?) -> Unit,
    ) {
        // The site callback runs inside the executor task, so building matching happens there too.
        loadSiteByExternalId(siteExternalIdentifier) { site, ptrErr ->
            if (ptrErr != null) {
                // site is null here, since loadSiteByExternalId reports every error with a null
                // site.
                onComplete(null, site, ptrErr)
                return@loadSiteByExternalId
            }

            // Takes the first building whose external identifier equals the given one exactly; any
            // later duplicates are ignored.
            val building = site?.buildings?.firstOrNull {
                it.externalIdentifier == buildingExternalIdentifier
            }

            if (building != null) {
                onComplete(building, site, null)
            } else {
                val e = ErrorCause.CouldntFetchBuilding
                Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(buildingExternalIdentifier))
                // The loaded site is still returned alongside the error.
                onComplete(null, site, PTRBaseError(e))
            }
        }
    }

    /** Finds a building inside a site by internal IDs. */
    fun findBuildingByInternalId(
        siteId: Int,
        buildingInternalId: Int,
        onComplete: (Building?, Site?, PTRBaseError?) -> Unit,
    ) {
        // Same flow as the external-id variant, but an INVALID_INTEGER siteId fails synchronously
        // before any executor work.
        loadSiteById(siteId) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, site, ptrErr)
                return@loadSiteById
            }

            // Matched on internalIdentifier; the first match wins.
            val building = site?.buildings?.firstOrNull { it.internalIdentifier == buildingInternalId }
            if (building != null) {
                onComplete(building, site, null)
            } else {
                val e = ErrorCause.CouldntFetchBuilding
                Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(buildingInternalId))
                onComplete(null, site, PTRBaseError(e))
            }
        }
    }

    /** Finds a level by site external ID, building external ID, and level index. */
    fun findLevelByExternalIds(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        levelIndex: Int,
        onComplete: (Level?, Building?, Site?, PTRBaseError?) -> Unit,
    ) {
        // Chains through findBuildingByExternalId, so a site or building failure arrives here as
        // ptrErr. It is forwarded with whatever came back: building null, site set when only the
        // building was missing.
        findBuildingByExternalId(siteExternalIdentifier, buildingExternalIdentifier) { building, site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, building, site, ptrErr)
                return@findBuildingByExternalId
            }

            // Matched by the level's index field, not its list position: levelIndex 2 selects the
            // level whose index is 2, wherever it sits in the list.
            val level = building?.levels?.firstOrNull { it.index == levelIndex }
            if (level != null) {
                onComplete(level, building, site, null)
            } else {
                val e = ErrorCause.NoLevelForBuilding
                // Logged under ConfigurationErrors with NoLevelForBuilding, unlike
                // findLevelByInternalIds, which reports CouldntFetchLevel.
                Plog.e(ErrorCategory.ConfigurationErrors, e, args = *arrayOf(levelIndex))
                onComplete(null, building, site, PTRBaseError(e))
            }
        }
    }

    /** Finds a level by site ID, building ID, and level index. */
    fun findLevelByInternalIds(
        siteId: Int,
        buildingInternalId: Int,
        levelIndex: Int,
        onComplete: (Level?, Building?, Site?, PTRBaseError?) -> Unit,
    ) {
        // A site failure is forwarded with all entities null, whatever the site callback carried.
        loadSiteById(siteId) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, null, null, ptrErr)
                return@loadSiteById
            }

            // site!! holds because loadSiteById's success path always passes a non-null site with
            // a null error, and errors returned above.
            val building = site!!.buildings.firstOrNull { it.internalIdentifier == buildingInternalId }
            if (building != null) {
                val level = building.levels.firstOrNull { it.index == levelIndex }
                // Example with siteId 7, building 3 and level 2: a site with building 3 but no
                // level indexed 2 yields (null, building, site, CouldntFetchLevel). With no
                // building 3 it yields (null, null, site, CouldntFetchBuilding).
                if (level != null) {
                    onComplete(level, building, site, null)
                } else {
                    val e = ErrorCause.CouldntFetchLevel
                    Plog.e(ErrorCategory.ConfigurationErrors, e, args = *arrayOf(levelIndex))
                    onComplete(null, building, site, PTRBaseError(e))
                }
            } else {
                val e = ErrorCause.CouldntFetchBuilding
                Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(buildingInternalId))
                onComplete(null, null, site, PTRBaseError(e))
            }
        }
    }

    /** Finds a POI category by site external ID and title. */
    fun findPoiCategoryBySiteExternalId(
        siteExternalIdentifier: String,
        poiCategoryString: String,
        onComplete: (Site?, PoiCategory?, PTRBaseError?) -> Unit,
    ) {
        loadSiteByExternalId(siteExternalIdentifier) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, null, ptrErr)
                return@loadSiteByExternalId
            }

            // site!! holds because loadSiteByExternalId reports success only with a non-null site.
            findPoiCategory(site!!, poiCategoryString, onComplete)
        }
    }

    /** Finds a POI category by title within [site], loading its data first. */
    fun findPoiCategory(
        site: Site,
        poiCategoryString: String,
        onComplete: (Site?, PoiCategory?, PTRBaseError?) -> Unit,
    ) {
        // An empty title is rejected synchronously on the current thread; when reached through a
        // site finder, that thread is already the executor's.
        if (poiCategoryString.isEmpty()) {
            val e = ErrorCause.CouldntFetchCategory
            Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(poiCategoryString))
            onComplete(site, null, PTRBaseError(e))
            return
        }

        val backgroundRunnable: () -> Unit = { findPoiCategoryInSite(site, poiCategoryString, onComplete) }

        executor.runOnBackground(backgroundRunnable)
    }

    private fun findPoiCategoryInSite(
        site: Site,
        poiCategoryString: String,
        onComplete: (Site?, PoiCategory?, PTRBaseError?) -> Unit
    ) {
        // Waits, bounded by the POI data timeout, for the site's content before categories are
        // searched.
        ensureSiteDataLoaded(site)

        val locationFixTimeoutInSeconds =
            pointrOf()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.mapWidgetLocationDataTimeoutInSeconds
                ?: 20L

        // Location is awaited but not required: a failure only logs a warning, and the category
        // search continues.
        val locationFixAcquired = waitForGeoLocation(locationFixTimeoutInSeconds)
        if (!locationFixAcquired) {
            Plog.w("Could not get user location, will not sort the pois according to user location.")
        }

        // Case-insensitive match on originalTitle, first hit wins: "restroom" matches a category
        // titled "Restroom". The search covers poiManager's categories with no site filter in this
        // code.
        val category = pointrOf()?.poiManager?.categories
            ?.firstOrNull { it.originalTitle.equals(poiCategoryString, true) }

        if (category != null) {
            onComplete(site, category, null)
        } else {
            val e = ErrorCause.CouldntFetchCategory
            Plog.e(ErrorCategory.DataLoadingErrors, e, args = *arrayOf(poiCategoryString))
            onComplete(site, null, PTRBaseError(e))
        }
    }

    /** Finds a POI category by site ID and title. */
    fun findPoiCategoryBySiteId(
        siteId: Int,
        poiCategoryString: String,
        onComplete: (Site?, PoiCategory?, PTRBaseError?) -> Unit,
    ) {
        // Same as the external-id variant, except that an INVALID_INTEGER siteId fails
        // synchronously inside loadSiteById.
        loadSiteById(siteId) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, null, ptrErr)
                return@loadSiteById
            }

            findPoiCategory(site!!, poiCategoryString, onComplete)
        }
    }

    /** Finds a POI by site and POI external IDs. */
    fun findPoiByExternalId(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        onComplete: (Site?, Poi?, PTRBaseError?) -> Unit
    ) {
        loadSiteByExternalId(siteExternalIdentifier) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, null, ptrErr)
                return@loadSiteByExternalId
            }

            // A null site is handled inside fetchPoiByExternalId, which reports GivenSiteNull.
            fetchPoiByExternalId(site, poiExternalIdentifier, onComplete)
        }
    }

    /** Finds a POI by site and POI internal IDs. */
    fun findPoiByInternalId(
        siteId: Int,
        poiInternalIdentifier: String,
        onComplete: (Site?, Poi?, PTRBaseError?) -> Unit
    ) {
        loadSiteById(siteId) { site, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, null, ptrErr)
                return@loadSiteById
            }

            fetchPoiByInternalId(site, poiInternalIdentifier, onComplete)
        }
    }

    /** Starts a path session to [destLocation] after waiting for location and path data. */
    fun requestPathTo(
        destLocation: LocationAware,
        onComplete: (PathSession?, PTRBaseError?) -> Unit,
    ) {
        // The site comes from the destination's own location, not from any site the caller loaded.
        val site: Site

        if (destLocation.location.site != null) {
            site = destLocation.location.site!!
        } else {
            val e = ErrorCause.NoSiteForDestinationLocation
            Plog.e(ErrorCategory.ConfigurationErrors, e)
            onComplete(null, PTRBaseError(e))
            return
        }

        // All waiting happens on the executor; the caller's thread only performs the site check.
        val backgroundRunnable: () -> Unit =
            { onPathRequested(site, onComplete, destLocation) }

        executor.runOnBackground(backgroundRunnable)
    }

    /** Finds site and POI by external IDs, then starts a path to that POI. */
    fun findPathToPoiByExternalId(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        onComplete: (PathSession?, Poi?, Site?, PTRBaseError?) -> Unit,
    ) {
        // Worst case with default timeouts: 60 s for sites, 30 s for POI content, 20 s for
        // location and 30 s for path data, about 140 seconds across three executor tasks before
        // onComplete fires.
        findPoiByExternalId(siteExternalIdentifier, poiExternalIdentifier) { site, poi, ptrErr ->
            if (ptrErr != null) {
                onComplete(null, poi, site, ptrErr)
                return@findPoiByExternalId
            }

            // poi!! holds because findPoiByExternalId reports success only with a found POI. The
            // path request schedules another executor task from within this callback.
            requestPathTo(poi!!) { session, ptrError ->
                onPathSessionForPoi(onComplete, poi, site, session, ptrError)
            }
        }
    }

    /** Finds site and POI by internal IDs, then starts a path to that POI. */
    fun findPathToPoiByInternalId(
        siteId: Int,
        poiInternalIdentifier: String,
        onComplete: (PathSession?, Poi?, Site?, PTRBaseError?) -> Unit,
    ) {
        findPoiByInternalId(siteId, poiInternalIdentifier) { site, poi, ptrErr ->
            if (ptrErr != null) {
                // poi is null on every error path of findPoiByInternalId, so passing null here
                // gives the same result as forwarding it.
                onComplete(null, null, site, ptrErr)
                return@findPoiByInternalId
            }

            requestPathTo(poi!!) { session, ptrError ->
                onPathSessionForPoi(onComplete, poi, site, session, ptrError)
            }
        }
    }

    private fun onPathSessionForPoi(
        onComplete: (PathSession?, Poi?, Site?, PTRBaseError?) -> Unit,
        poi: Poi?,
        site: Site?,
        session: PathSession?,
        error: PTRBaseError?,
    ) {
        // Forwards without change, reordered into session, poi, site, error. The POI and site
        // captured from the lookup are kept even when the path fails.
        onComplete(session, poi, site, error)
    }

    /**
     * Validates on the current thread, which is the executor task running the site callback, then
     * schedules the blocking load as a further task.
     */
    private fun fetchPoiByExternalId(nonNullSite: Site?, poiExternalIdentifier: String, onComplete: (Site?, Poi?, PTRBaseError?) -> Unit) {
        if (nonNullSite == null) {
            val e = ErrorCause.GivenSiteNull
            Plog.e(ErrorCategory.InternalError, e)
            onComplete(null, null, PTRBaseError(e))
            return
        }

        if (poiExternalIdentifier.isEmpty()) {
            val e = ErrorCause.CouldntFetchPoi
            Plog.e(ErrorCategory.InternalError, e)
            onComplete(nonNullSite, null, PTRBaseError(e))
            return
        }

        val backgroundRunnable: () -> Unit =
            { loadPoiByExternalId(nonNullSite, nonNullSite, poiExternalIdentifier, onComplete) }

        executor.runOnBackground(backgroundRunnable)
    }

    private fun loadPoiByExternalId(
        nonNullSite: Site,
        site: Site,
        poiExternalIdentifier: String,
        onComplete: (Site?, Poi?, PTRBaseError?) -> Unit
    ) {
        // Waits for content, then looks the POI up whether or not that wait timed out; a timeout
        // shows up as CouldntFetchPoi.
        ensureSiteDataLoaded(nonNullSite)

        val poi = pointrOf()?.poiManager?.getPoiByExternalIdentifier(site, poiExternalIdentifier)

        if (poi != null) {
            onComplete(site, poi, null)
        } else {
            val e = ErrorCause.CouldntFetchPoi
            Plog.e(ErrorCategory.InternalError, e)
            onComplete(site, null, PTRBaseError(e))
        }
    }

    private fun loadPoiByInternalId(site: Site, poiInternalIdentifier: String, onComplete: (Site?, Poi?, PTRBaseError?) -> Unit) {
        ensureSiteDataLoaded(site)

        // Looked up by the internal identifier string within the given site.
        val poi = pointrOf()?.poiManager?.getPoiByIdentifier(site, poiInternalIdentifier)
        if (poi != null) {
            onComplete(site, poi, null)
        } else {
            val e = ErrorCause.CouldntFetchPoi
            Plog.e(ErrorCategory.InternalError, e, args = *arrayOf(poiInternalIdentifier))
            onComplete(site, null, PTRBaseError(e))
        }
    }

    private fun fetchPoiByInternalId(site: Site?, poiInternalIdentifier: String, onComplete: (Site?, Poi?, PTRBaseError?) -> Unit) {
        if (site == null) {
            val e = ErrorCause.GivenSiteNull
            Plog.e(ErrorCategory.InternalError, e)
            onComplete(null, null, PTRBaseError(e))
            return
        }

        if (poiInternalIdentifier.isEmpty()) {
            val e = ErrorCause.CouldntFetchPoi
            Plog.e(ErrorCategory.InternalError, e, args = *arrayOf(poiInternalIdentifier))
            onComplete(site, null, PTRBaseError(e))
            return
        }

        val backgroundRunnable: () -> Unit =
            { loadPoiByInternalId(site, poiInternalIdentifier, onComplete) }

        executor.runOnBackground(backgroundRunnable)
    }

    /** Blocks until the site's content is ready or the POI data timeout elapses. */
    private fun ensureSiteDataLoaded(site: Site) {
        // The permit is taken at once, so the tryAcquire below needs a release of this semaphore,
        // which is handed to DataReadyListener.
        val latch = Semaphore(1)
        val dataReadyListener = DataReadyListener(site, this, latch)
        latch.acquire()

        // Registered before the readiness check, so a ready event between check and wait is not
        // lost. If content is already ready, the listener is removed straight away.
        pointrOf()?.dataManager?.addListener(dataReadyListener)

        if (pointrOf()?.dataManager?.isSiteContentReady(site) == true) {
            pointrOf()?.dataManager?.removeListener(dataReadyListener)
            return
        }

        // Loading is triggered only after the check, so content that is already ready is not
        // requested again here.
        pointrOf()?.dataManager?.loadDataForSite(site)

        // POI data timeout, 30 seconds when unset. A timeout is not reported; callers proceed to
        // their lookup.
        val timeoutInSeconds = pointrOf()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.mapWidgetPoiDataTimeoutInSeconds
            ?: 30L

        var timeout = false
        try {
            timeout = !latch.tryAcquire(timeoutInSeconds, TimeUnit.SECONDS)
        } finally {
            if (timeout) {
                pointrOf()?.dataManager?.removeListener(dataReadyListener)
            }
        }
    }

    private fun onPathRequested(
        site: Site,
        onComplete: (PathSession?, PTRBaseError?) -> Unit,
        destLocation: LocationAware
    ) {
        val globalConfig = pointrOf()?.configurationManager?.globalConfiguration
        val locationFixTimeoutInSeconds =
            globalConfig?.userInterfaceConfiguration?.mapWidgetLocationDataTimeoutInSeconds
                ?: 20L
        // A missing location is logged as a blue-dot failure but does not stop the request; the
        // path session is still attempted.
        val locationReady = waitForGeoLocation(locationFixTimeoutInSeconds)

        if (!locationReady) {
            Plog.e(ErrorCategory.BlueDotFailure, ErrorCause.NoPosition)
        }

        // Path data readiness is required: a timeout ends with PathManagerNotReady and no session.
        if (!isPathReady(site)) {
            val e = ErrorCause.PathManagerNotReady
            Plog.e(ErrorCategory.DataLoadingErrors, e)
            onComplete(null, PTRBaseError(e))
            return
        }

        // The destination is the only element of the list passed to startPathSession. A null
        // session, including when no SDK instance exists, becomes an error below.
        val session = pointrOf()?.pathManager?.startPathSession(listOf(destLocation))
        if (session != null) {
            onComplete(session, null)
        } else {
            // Asks PTRBaseError for the site's failure reason and replaces a generic
            // PathSessionFailed with CouldntCalculatePath; any other cause passes through
            // unchanged.
            val errorCause = PTRBaseError.getPathFailureReason(site).let {
                if (it.cause == ErrorCause.PathSessionFailed) PTRBaseError(ErrorCause.CouldntCalculatePath) else it
            }
            Plog.e(errorCause.message)
            onComplete(null, errorCause)
        }
    }

    private fun isPathReady(site: Site): Boolean {
        // Path data timeout, 30 seconds when unset. With the 20-second location wait above, one
        // path request can hold its executor task for about 50 seconds before failing.
        val mapWidgetPathDataTimeoutInSeconds =
            pointrOf()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.mapWidgetPathDataTimeoutInSeconds
                ?: 30L
        return waitForPathReady(site, mapWidgetPathDataTimeoutInSeconds)
    }
}
