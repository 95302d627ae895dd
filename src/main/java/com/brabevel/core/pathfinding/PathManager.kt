package com.brabevel.core.pathfinding

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Site
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.LocationAware

/**
 * Pathfinder interface. Enables to calculate [Path], set [PathFindingMode] and [PathSession]
 */
interface PathManager : Advertiser<PathManager.Listener> {

    /**
     * Define path calculation mode
     */
    fun setCurrentMode(value: PathFindingMode)

    /**
     * Returns current mode of path calculation
     */
    fun getCurrentMode(): PathFindingMode

    /**
     * Returns an instance of [Path] from the source to the given destinations
     */
    fun calculatePath(source: LocationAware, destinations: List<LocationAware>): Path?

    /**
     * Returns an instance of [Path] from current location
     */
    fun calculatePath(destinations: List<LocationAware>): Path?

    /**
     * Starts [PathSession] from current location to given destinations
     */
    fun startPathSession(destinations: List<LocationAware>): PathSession?

    /**
     * Starts [PathSession] from the provided path
     */
    fun startPathSession(path: Path): PathSession?

    /**
     * Starts [PathSession] from current location to given destinations
     */
    fun startPathSession(destination: PoiContainer): PathSession?

    /**
     * Returns an approximate distance between 2 locations
     */
    fun getApproximateDistance(first: LocationAware, second: LocationAware): Double

    /**
     * Returns if PathManager is ready for provided [Site]
     */
    fun isReadyForSite(site: Site): Boolean

    /**
     * Pathfinder listener. [onPathManagerReadyForSite] is called when the given site is ready for pathfinding.
     */
    interface Listener : PTRListener {
        /**
         * Called once the given site can be used for pathfinding; isReadyForSite can be checked
         * first to avoid waiting for it.
         */
        fun onPathManagerReadyForSite(site: Site)
        /**
         * Optional callback with an empty default, so listeners only interested in site readiness
         * need not implement it.
         */
        fun onPathManagerStartedPathSession(pathSession: PathSession) {}
    }
}
