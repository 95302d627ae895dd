/*
 * Implements PathManager by passing each call to a native function, along with the shared pointer
 * given at construction. Most public calls first record SDK use. The path mode crosses the native
 * boundary as an integer. Starting a session returns null on failure, and in that case sends an
 * analytics event with the current calculated location and a destination. The companion object
 * loads the native library when the class initialises, before any external function runs.
 */
package com.brabevel.core.pathfinding

import com.brabevel.CppBackedManager
import com.brabevel.core.analytics.notifyPathSessionFailedToInitialise
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.getAnalyticsDescription
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr

internal class PathManagerImpl(private val cppPathManager: CppSharedPtr) : CppBackedManager<PathManager.Listener>(cppPathManager), PathManager {

    override fun calculatePath(source: LocationAware, destinations: List<LocationAware>): Path? {
        notifySDKUse()
        return calculatePath0(cppPathManager, source, destinations)
    }

    override fun calculatePath(destinations: List<LocationAware>): Path? {
        notifySDKUse()
        return calculatePathWithoutSource0(cppPathManager, destinations)
    }

    override fun getApproximateDistance(first: LocationAware, second: LocationAware): Double {
        notifySDKUse()
        return getApproximateDistance0(cppPathManager, first, second)
    }

    override fun getCurrentMode(): PathFindingMode {
        notifySDKUse()
        // The native value 1 maps to EASY and 2 to ACCESSIBLE; every other value, including 0 or
        // an unexpected number, falls back to NORMAL.
        return when (getCurrentMode0(cppPathManager)) {
            1 -> PathFindingMode.EASY
            2 -> PathFindingMode.ACCESSIBLE
            else -> PathFindingMode.NORMAL
        }
    }

    override fun setCurrentMode(value: PathFindingMode) {
        notifySDKUse()
        // Sends the enum ordinal, so the value that getCurrentMode reads back is only correct
        // while PathFindingMode's declaration order matches the 1 and 2 mapping there.
        setCurrentMode0(cppPathManager, value.ordinal)
    }

    override fun isReadyForSite(site: Site): Boolean {
        notifySDKUse()
        // The native side identifies the site only by its integer internalIdentifier, not by the
        // Site object.
        return isReadyForSite0(cppPathManager, site.internalIdentifier)
    }

    override fun startPathSession(destinations: List<LocationAware>): PathSession? {
        // An empty list returns before the native call, so no SDK use is recorded and no failure
        // event is sent. This guard also keeps destinations.first() below from throwing.
        if (destinations.isEmpty()) {
            Plog.w("Please provide a non destination list to start PathSession")
            return null
        }

        val session = startPathSession0(cppPathManager, destinations)
        notifySDKUse()
        if (session == null) {
            // The failure reason comes from PTRError.getPathFailureReason. The safe-call chain
            // gives a null location when Pointr or its position manager is unavailable, and the
            // event is still sent.
            val analyticsDescription = PTRError.getPathFailureReason().getAnalyticsDescription()
            val location: CalculatedLocation? = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
            notifyPathSessionFailedToInitialise(analyticsDescription, location, destinations.first())
        }
        return session
    }

    override fun startPathSession(path: Path): PathSession? {
        notifySDKUse()
        val ptr = startPathSession1(cppPathManager, path.cppSharedPtr)
        // A non-null native pointer is wrapped in a new PathSession and returned; a null pointer
        // falls through to failure reporting.
        ptr?.let { return PathSession(it) }

        val analyticsDescription = PTRError.getPathFailureReason().getAnalyticsDescription()
        val location: CalculatedLocation? = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
        // Uses the first node of the path as the destination in the event, so path.nodes must not
        // be empty, since first() throws otherwise.
        notifyPathSessionFailedToInitialise(analyticsDescription, location, path.nodes.first())

        return null
    }

    override fun startPathSession(destination: PoiContainer): PathSession? {
        notifySDKUse()
        // Passes on the container's poiList, so an empty container gets the same warning and null
        // result. SDK use is recorded here and again inside the list overload.
        return startPathSession(destination.poiList)
    }

    /**
     * Each native function takes the manager's shared pointer explicitly as its first argument.
     */
    private external fun calculatePath0(ptrPathManager: CppSharedPtr, source: LocationAware, destinations: List<LocationAware>): Path?
    private external fun calculatePathWithoutSource0(ptrPathManager: CppSharedPtr, destinations: List<LocationAware>): Path?
    private external fun getApproximateDistance0(ptrPathManager: CppSharedPtr, first: LocationAware, second: LocationAware): Double
    private external fun getCurrentMode0(ptrPathManager: CppSharedPtr): Int
    private external fun setCurrentMode0(ptrPathManager: CppSharedPtr, mode: Int)
    private external fun isReadyForSite0(ptrPathManager: CppSharedPtr, site: Int): Boolean
    private external fun startPathSession0(ptrPathManager: CppSharedPtr, destinations: List<LocationAware?>): PathSession?
    private external fun startPathSession1(ptrPathManager: CppSharedPtr, ptrPath: CppSharedPtr): CppSharedPtr?

    override external fun a(nativeRef: CppSharedPtr, listener: PathManager.Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    companion object {
        init {
            // Runs once, during class initialisation, so the library is bound before any instance
            // calls a native method.
            System.loadLibrary("multiplatform")
        }
    }
}
