/*
 * Draws a pathfinding route on the MapLibre map of a weakly held map widget fragment and relays
 * path session events to that widget's listeners. setPathSession swaps the active session: it
 * aborts and detaches the previous one, registers this object as the new one's listener and
 * announces its Init state. showPath skips a path whose first node matches the last one seen,
 * adjusts tracking modes and the shown level, then on the UI thread splits the nodes into
 * per-level GeoJSON lines and shows or hides an inter-building portal marker. portalDirection
 * remembers the marker on screen so it can be hidden when the path ends, loses its portal or the
 * session finishes.
 */
package com.brabevel

import android.graphics.Color
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.PathUpdatesEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.pathfinding.model.PathDirectionType
import com.brabevel.core.pathfinding.model.PathNode
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionListener
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.orElse
import java.lang.ref.WeakReference
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

internal class PathMapRenderer(mapWidget: PTRMapWidgetFragment) : PathSessionListener {

    /**
     * Used only to hop onto the UI thread in showPath; cancelJobs drops whatever it still has
     * queued.
     */
    private val executor = PointrExecutor(javaClass.toString())
    /**
     * Every use goes through get() with safe calls, so once the fragment is collected, drawing,
     * portal updates and event forwarding silently do nothing.
     */
    private val mapWidgetRef: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidget)
    /**
     * Checked only by setPathSession; while false, new sessions are ignored and the current one is
     * kept.
     */
    private var enabled = true

    /**
     * Both stay null when the configuration lacks them, in which case drawPath leaves the layer's
     * own style values untouched.
     */
    private val pathColor: Int?
    private val pathWidth: Float?

    private var lastSourceNode: PathNode? = null
    /**
     * Direction whose portal marker is currently shown, or null when none is shown.
     */
    private var portalDirection: PathDirection? = null

    private val userInterfaceConfiguration =
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    private var currentPathSession: PathSession? = null

    val pathSession: PathSession?
        get() = currentPathSession

    init {
        // The configured value is stored without a leading hash, so "FF0000" becomes "#FF0000"
        // before parsing; a malformed value makes parseColor throw, which is logged and leaves
        // pathColor null.
        pathColor = userInterfaceConfiguration?.let {
            try {
                it.pathColor?.let { hexColor -> Color.parseColor("#$hexColor") }
            } catch (e: Exception) {
                Plog.w("invalid hex provided for path color: ${userInterfaceConfiguration?.pathColor}")
                null
            }
        }
        pathWidth = userInterfaceConfiguration?.pathWidth?.toFloat()
    }

    private fun drawPath(path: Path?) {
        // Without a map view nothing is drawn; getMapAsync runs the block once the map is ready.
        val provider = mapWidgetRef.get()?.mapFragment?.mapView ?: return
        provider.getMapAsync { mapBoxMap ->
            val style = mapBoxMap.style

            if (style == null) {
                Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
                return@getMapAsync
            }

            // The style must already define this layer and the source below; if either is missing,
            // the error is logged and the path is not drawn.
            val layer: Layer? = style.getLayer("path_default_ptr")

            if (layer == null) {
                Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoLayerPath)
                return@getMapAsync
            }

            // Hides the layer instead of clearing the source, so the previous geometry stays in
            // the source but is not visible.
            if (path == null || path.nodes.isEmpty()) {
                layer.setProperties(PropertyFactory.visibility(Property.NONE))
                return@getMapAsync
            }

            val pathSource =
                style.getSourceAs<GeoJsonSource>("source_path_ptr")

            if (pathSource == null) {
                Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourcePath)
                layer.setProperties(PropertyFactory.visibility(Property.NONE))
                return@getMapAsync
            }

            // Width and color are applied again on every draw, not once at setup.
            pathWidth?.let { layer.setProperties(PropertyFactory.lineWidth(it)) }
            pathColor?.let { layer.setProperties(PropertyFactory.lineColor(it)) }

            // Tracking starts from the first node's level even though the loop begins at the last
            // node; if the two differ, the first iteration only switches levels because nothing
            // has been collected yet.
            val firstNodeLevel = path.nodes.firstOrNull()?.location?.level

            var currentLevel = firstNodeLevel

            var multiLevelLocations = mutableListOf<Point>()
            val features = mutableListOf<Feature>()

            // Walk the nodes backwards and start a new line segment whenever the level changes
            for (i in (path.nodes.size - 1) downTo 0) {
                val location = path.nodes[i].location
                val nodeLevel = location.level

                if (nodeLevel != currentLevel) {
                    // Reached only when nodeLevel differs from a null currentLevel, so nodeLevel
                    // is non-null; points gathered from level-less nodes are then flushed under
                    // this node's level.
                    if (currentLevel == null) {
                        currentLevel = nodeLevel!!
                    }

                    if (multiLevelLocations.isNotEmpty()) {
                        features.add(buildPathFeature(currentLevel, multiLevelLocations))
                        multiLevelLocations = mutableListOf()
                    }

                    currentLevel = nodeLevel
                }

                multiLevelLocations.add(
                    Point.fromLngLat(
                        location.lon,
                        location.lat
                    )
                )
            }

            if (multiLevelLocations.isNotEmpty()) {
                // When the last collected run has no level, it is tagged with the user's current
                // location level, or left without a level if that is unknown too.
                val level = currentLevel ?: mapWidgetRef.get()?.mapFragment?.locationWorker?.getCurrentLocation()
                        ?.level

                features.add(
                    buildPathFeature(
                        level,
                        multiLevelLocations
                    )
                )
            }

            val featureCollection = FeatureCollection.fromFeatures(features)

            pathSource.setGeoJson(featureCollection)

            // Visibility is only written when the layer is not already visible.
            if (layer.visibility.value == Property.VISIBLE) return@getMapAsync

            layer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        }
    }

    private fun buildPathFeature(
        level: Level?,
        multiLevelLocations: MutableList<Point>
    ): Feature {
        val feature = Feature.fromGeometry(
            LineString.fromLngLats(multiLevelLocations)
        )
        // Tags the line with the level index and its building and site identifiers under lvl, bid
        // and sid; a null level puts PositioningTypes.INVALID_INTEGER in all three.
        feature.addNumberProperty("lvl", level?.index ?: PositioningTypes.INVALID_INTEGER)
        feature.addNumberProperty("bid", level?.building?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER)
        feature.addNumberProperty("sid", level?.building?.site?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER)
        return feature
    }

    fun showPath(path: Path?) {
        val pathSourceNode = path?.nodes?.firstOrNull()

        // Equality is PathNode equality, so a recalculated path starting at an equal node is
        // dropped without redrawing.
        if (pathSourceNode == lastSourceNode) {
            Plog.v("Path source node is the same as the last source node. Won't take any action")
            return
        }

        lastSourceNode = pathSourceNode

        // With an invalid calculated location and active tracking, the map switches to the first
        // node level found, or else the destination Poi's level.
        Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.let { loc ->
            if (!loc.isValid && path != null) mapWidgetRef.get()?.mapFragment?.trackingModeWorker?.let { worker ->
                if (worker.isTrackingActive()) {
                    (path.nodes.firstNotNullOfOrNull { it.location.level }
                        ?: (path.destination as? Poi)?.level)?.let {
                        mapWidgetRef.get()?.mapFragment?.show(it, false, false)
                    }
                }
            }
        }

        // A fully valid source location selects indoor path tracking, a geo-only valid one outdoor
        // path tracking; otherwise the enabled modes stay as they were.
        if (path?.source?.location?.run { isValid } == true) {
            mapWidgetRef.get()?.mapFragment?.trackingModeWorker?.enabledModes = (
                listOf(MapTrackingMode.PATH_TRACKING)
            )
        } else if (path?.source?.location?.run { isGeoValid } == true) {
            mapWidgetRef.get()?.mapFragment?.trackingModeWorker?.enabledModes = (
                listOf(MapTrackingMode.OUTDOOR_PATH_TRACKING)
            )
        }

        // Drawing and the portal update touch the map, so both run on the UI thread, in this
        // order.
        if (PointrExecutor.isUiThread()) {
            drawPath(path)
            updateBuildingPortal(path)
        } else {
            executor.runOnUiThread {
                drawPath(path)
                updateBuildingPortal(path)
            }
        }

    }

    fun enable() {
        enabled = true
    }

    fun cancelJobs() {
        executor.cancelJobs()
    }

    /**
     * A null path removes any portal marker and forgets it.
     */
    private fun updateBuildingPortal(path: Path?) {
        if (path == null) {
            mapWidgetRef.get()?.mapFragment?.hideInterBuildingPortal(portalDirection)
            portalDirection = null

            Plog.i("No need to check for building portals since path is null")

            return
        }

        // Only the first EnterBuilding or ExitBuilding direction is considered.
        val portalNode = path.directions.find {
            it.directionType == PathDirectionType.EnterBuilding
                    || it.directionType == PathDirectionType.ExitBuilding
        }

        if (portalNode == null) {
            Plog.i("No inter-building portal on the route, no need to add portal image")

            portalDirection?.let { direction ->
                mapWidgetRef.get()?.mapFragment?.hideInterBuildingPortal(
                    direction
                )
                portalDirection = null
            }

            return
        }

        // The marker is shown again only when the portal location differs from the stored one, so
        // repeated paths through the same portal do not redraw it.
        if (portalNode.location != portalDirection?.location) {
            mapWidgetRef.get()?.mapFragment?.showInterBuildingPortal(
                portalNode
            )

            portalDirection = portalNode
        }

    }

    override fun onPathSessionUpdatedState(
        pathSession: PathSession,
        sessionState: PathSessionState
    ) {
        // Arrived and Aborted end the session for this renderer, which detaches and removes the
        // marker; listeners are still told of the state afterwards.
        if (sessionState == PathSessionState.Arrived || sessionState == PathSessionState.Aborted) {
            pathSession.removeListener(this)
            mapWidgetRef.get()?.mapFragment?.hideInterBuildingPortal(portalDirection)
            portalDirection = null
        }

        super.onPathSessionUpdatedState(pathSession, sessionState)

        // advertise passes each widget listener in turn; only PathUpdatesEventsListener instances
        // receive the state.
        mapWidgetRef.get()?.advertise {
            if (it is PathUpdatesEventsListener) it.onPathSession(
                pathSession,
                sessionState
            )
        }
    }

    override fun onPathSessionCalculatedPath(pathSession: PathSession, calculatedPath: Path) {
        super.onPathSessionCalculatedPath(pathSession, calculatedPath)
        // The calculated path is forwarded to listeners; this method does not draw it.
        mapWidgetRef.get()?.advertise {
            if (it is PathUpdatesEventsListener) it.onPathSession(
                pathSession,
                calculatedPath
            )
        }
    }

    override fun onPathSessionRerouted(pathSession: PathSession) {
        // Rerouting is only forwarded to listeners; no redraw happens here.
        mapWidgetRef.get()?.advertise {
            if (it is PathUpdatesEventsListener) it.onPathSessionRerouted(
                pathSession
            )
        }
    }

    override fun onPathSessionCalculatedLiveDirection(
        pathSession: PathSession,
        liveDirection: LiveDirection
    ) {
        super.onPathSessionCalculatedLiveDirection(pathSession, liveDirection)
        // Live directions are forwarded unchanged to listeners.
        mapWidgetRef.get()?.advertise {
            if (it is PathUpdatesEventsListener) it.onLiveDirectionUpdate(
                pathSession,
                liveDirection
            )
        }
    }

    fun setPathSession(pathSession: PathSession?) {
        if (!enabled) {
            Plog.v("PathFinding is disabled. Won't take any action")
            return
        }

        // Listeners hear that pathfinding will be displayed before the old session is torn down.
        if (pathSession != null) {
            mapWidgetRef.get()?.advertise {
                if (it is MapWidgetEventsListener) it.onMapWidgetWillDisplayPathfinding()
            }
        }

        // The previous session is aborted and then detached, so it cannot deliver further
        // callbacks here.
        currentPathSession?.let {
            it.abort()
            it.removeListener(this)
        }

        pathSession?.let {
            mapWidgetRef.get()?.advertise { ptrListener ->
                if (ptrListener is PathUpdatesEventsListener) ptrListener.onPathSession(
                    it,
                    PathSessionState.Init
                )
            }

            // Any marker left from the previous path is cleared before the new session starts
            // reporting.
            mapWidgetRef.get()?.mapFragment?.hideInterBuildingPortal(portalDirection)
            portalDirection = null

            it.addListener(this)
            it.destination
            Unit
        }.orElse { javaClass }

        // Stored even when null, so passing null clears the session after the old one is aborted.
        currentPathSession = pathSession
    }
}
