/*
 * Defines the analytics contract: a read-only session count plus one method per kind of event,
 * each taking domain objects (site, building, level, POI, locations, path) or plain values. The
 * four addDisplayMapEvent overloads let a caller report the map scope at whatever depth it holds,
 * from a whole site down to a single POI.
 */
package com.brabevel.core.analytics

import com.brabevel.RetrievalState
import com.brabevel.SelectionState
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware

interface AnalyticsManager {

    /**
     * Read-only count whose source and meaning are left to the implementation.
     */
    val sessionCount : Int

    fun addBannerDismissedEvent(appName: String)

    fun addBannerTappedEvent(appName: String)

    fun addDisplayMapEvent(site: Site)

    fun addDisplayMapEvent(building: Building)

    fun addDisplayMapEvent(level: Level)

    fun addDisplayMapEvent(poi: Poi)

    /**
     * The error, both locations and the path are all nullable, so the same method can record a
     * route that was found or one that failed.
     */
    fun addGetDirectionsEvent(error: String?, startLocation: LocationAware?, destinationLocation: LocationAware?, path: Path?)

    /**
     * Any of the three ids may be null, and the meaning of a missing id is left to the
     * implementation.
     */
    fun addMapInteractionEvent(sid: Int?, bid: Int?, level: Int?)

    fun addMarkMyCarEvent(actionStatus: RetrievalState)

    fun addPathSessionFailedToInitialise(error: String?, startLocation: LocationAware?, destinationLocation: LocationAware?)

    fun addPoiInteractionEvent(poi: Poi, action: PTRPoiInteractionEventAction, origin: PTRPoiEventOrigin)

    fun addQuickAccessEvent(actionStatus: SelectionState, category: String, resultCount: Int)

    fun addRateExperienceDismissedEvent()

    fun addRateExperienceEvent(rating: Int, feedback: String)

    fun addRateExperienceShownEvent()

    fun addSDKUseEvent()
}
