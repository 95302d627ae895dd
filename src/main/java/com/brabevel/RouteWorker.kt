/*
 * Resolves a path to a target location on one background thread and reports the outcome through a
 * callback, optionally turning the path into a path session. Each resolveRouteAsync call cancels
 * the previous pending task with interruption before submitting a new one. resolveRoute first
 * waits for the site, geolocation and path readiness. It then waits, as needed, for a level or for
 * a transition to end, and finishes in fallbackPath, which calculates the path and maps failures
 * to an error. Callbacks run on the worker thread.
 */
package com.brabevel

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.LocationAware
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class RouteWorker {
    /**
     * A single thread runs requests one at a time, in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var pendingTask: Future<*>? = null

    /**
     * Cancels and interrupts the pending route task, if any.
     */
    fun cancel() {
        pendingTask?.cancel(true)
    }

    /**
     * Turns the resolved path into a PathSession. An error passes straight through. A null path or
     * null session with no error gets a reason derived from the target's site. The path arrives as
     * Any? and is cast to Path.
     */
    fun requestSession(
        mapWidget: PTRMapWidgetFragment,
        locationAware: LocationAware,
        function: ((PTRBaseError?, PathSession?) -> Unit)?
    ) {
        resolveRouteAsync(mapWidget, locationAware) { pathError, path ->
            if (pathError != null) {
                function?.invoke(pathError, null)
            } else if (path == null) {
                Plog.w("Path is null but there is no error reported. trying to guess")
                val error = PTRBaseError.getPathFailureReason(locationAware.location.site)
                function?.invoke(error, null)
            } else {
                val pathSession = Pointr.getPointr()?.pathManager?.startPathSession(path as Path)
                if (pathSession != null) {
                    function?.invoke(null, pathSession)
                } else {
                    Plog.w("PathSession is null but there is no error reported.")
                    val error = PTRBaseError.getPathFailureReason(locationAware.location.site)
                    function?.invoke(error, null)
                }
            }
        }
    }

    fun resolveRouteAsync(
        mapWidget: PTRMapWidgetFragment,
        poi: LocationAware,
        function: ((PTRBaseError?, Any?) -> Unit)?
    ) {
        // Cancels the earlier request before submitting, so overlapping calls do not both run to
        // completion unless the earlier one ignores interruption.
        pendingTask?.cancel(true)
        pendingTask = executor.submit {
            resolveRoute(mapWidget, poi, function)
        }
    }

    private fun resolveRoute(
        ptrMapWidget: PTRMapWidgetFragment,
        poi: LocationAware,
        function: ((PTRBaseError?, Any?) -> Unit)?
    ) {
        // Three guards run in order: no site gives NoSiteForLocation, geolocation not ready within
        // the wait gives the site's failure reason, and path data not ready gives
        // PathManagerNotReady. Each guard reports once and returns.
        val site: Site? = poi.location.site
        if (site == null) {
            // return error : site is null
            val error = ErrorCause.NoSiteForLocation
            Plog.e(error.getMessageWithPlaceholder(emptyArray()))
            function?.invoke(PTRBaseError(error), null)
            return
        } else if (!ptrMapWidget.ptrMapWidgetDataManager.waitForGeoLocation(5L)) {
            val error = PTRBaseError.getPathFailureReason(site)
            Plog.e(error.cause.description)
            function?.invoke(PTRBaseError(error.cause), null)
            return
        } else if (!ptrMapWidget.ptrMapWidgetDataManager.waitForPathReady(site, 20L)) {
            // return error : path manager is not ready for the site
            val error = ErrorCause.PathManagerNotReady
            Plog.e(error.getMessageWithPlaceholder(emptyArray()))
            function?.invoke(PTRBaseError(error), null)
            return
        }

        // A current location with a level counts as ready for routing and goes straight to
        // fallbackPath.
        val currentLocation: Location? = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
        if (currentLocation != null) {
            val level: Level? = currentLocation.level
            if (level != null) {
                Plog.v("Current location has level: $level")
                fallbackPath(poi, function)
                return
            }
        }
        Plog.v("Current location does not have level")
        // A location without a level that is in TRANSITION is first waited out with
        // awaitPositionFix, then the path is calculated.
        if (Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.type == CalculatedLocation.LocationType.TRANSITION) {
            Plog.v("Current location is in transition")
            ptrMapWidget.ptrMapWidgetDataManager.awaitPositionFix()
            Plog.v("Transition is done")
            fallbackPath(poi, function)
            return
        }
        Plog.v("Current location is not in transition")
        // Otherwise a direct calculation is tried. If it returns null, the code waits for a level
        // fix, then possibly for a transition to end. Every one of these branches still ends in
        // fallbackPath.
        val path: Any? = Pointr.getPointr()?.pathManager?.calculatePath(listOf(poi))
        if (path != null) {
            function?.invoke(null, path)
            return
        } else {
            Plog.e("Unable to calculate path. check if location has level")
            if (ptrMapWidget.ptrMapWidgetDataManager.waitForLevelFix()) {
                Plog.v("Indoor location is ready. ie location has level")
                fallbackPath(poi, function)
                return
            }
            Plog.v("Indoor location is not ready. ie location does not have level")
            if (Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.type == CalculatedLocation.LocationType.TRANSITION) {
                Plog.v("Current location is in transition")
                ptrMapWidget.ptrMapWidgetDataManager.awaitPositionFix()
                Plog.v("Transition is done")
                fallbackPath(poi, function)
                return
            } else {
                Plog.v("Current location is not in transition")
                fallbackPath(poi, function)
                return
            }
        }
    }

    /**
     * Calculates the path once more. If that yields null, it asks for the site's failure reason
     * and reports a PathSessionFailed cause as CouldntCalculatePath instead.
     */
    private fun fallbackPath(poi: LocationAware, function: ((PTRBaseError?, Any?) -> Unit)?) {
        val path: Any? = Pointr.getPointr()?.pathManager?.calculatePath(listOf(poi))
        if (path != null) {
            function?.invoke(null, path)
            return
        }
        var error = PTRBaseError.getPathFailureReason(poi.location.site!!)
        if (error.cause == ErrorCause.PathSessionFailed) {
            error = PTRBaseError(ErrorCause.CouldntCalculatePath)
        }
        function?.invoke(error, null)
    }
}
