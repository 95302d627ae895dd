/*
 * Top-level helpers, exposed to Java as the class AnalyticsManagerKt, that send analytics through
 * the current Pointr instance. Each one returns silently when getPointr() gives null or the state
 * is not RUNNING, and the safe call also skips the event when analyticsManager is null.
 */
@file:JvmName("AnalyticsManagerKt")

package com.brabevel.core.analytics

import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.getAnalyticsDescription
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.positioning.model.LocationAware

fun notifyPathSessionFailedToInitialise(error: String?, startLocation: LocationAware?, endLocation: LocationAware?) {

    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) return

    // When startLocation is null, the position manager's current calculated location is used
    // instead, and that can also be null.
    pointr.analyticsManager?.addPathSessionFailedToInitialise(error, startLocation
            ?: pointr.positionManager?.currentCalculatedLocation, endLocation)
}

fun notifySDKUse() {

    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) return

    pointr.analyticsManager?.addSDKUseEvent()
}

fun notifyGetDirectionsEvent(startLocation: LocationAware?, endLocation: LocationAware?, path: Path?) {

    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) return

    // With a path, the event carries no error. Without one, the error text is the analytics
    // description of PTRError.getPathFailureReason() and the path is null.
    if (path != null)
        pointr.analyticsManager?.addGetDirectionsEvent(null, startLocation, endLocation, path)
    else
        pointr.analyticsManager?.addGetDirectionsEvent(PTRError.getPathFailureReason().getAnalyticsDescription(), startLocation, endLocation, null)
}

fun addMapInteractionEvent(siteInternalIdentifier: Int? = null, buildingInternalIdentifier: Int? = null, levelIndex: Int? = null) {

    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) return

    pointr.analyticsManager?.addMapInteractionEvent(siteInternalIdentifier, buildingInternalIdentifier, levelIndex)
}
