package com.brabevel.core.map.views

import java.util.Locale
import java.text.NumberFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabevel.BlueDotLocationEngine
import com.brabevel.FeatureLayerManager
import com.brabevel.LevelListUpdater
import com.brabevel.MapAnnotationManager
import com.brabevel.MapCameraController
import com.brabevel.MapFocusController
import com.brabevel.MapFragmentBinding
import com.brabevel.MapOfflineManager
import com.brabevel.MapWidgetEventsDispatcher
import com.brabevel.PathMapRenderer
import com.brabevel.PoiMapLayers
import com.brabevel.RouteWorker
import com.brabevel.SiteBuildingGeometryManager
import com.brabevel.TrackingModeManager
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRMapLayer
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.augmentedreality.ARHelper
import com.brabevel.core.poi.models.Poi
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledFuture

/**
 * The map part of the map widget: holds the MapLibre map view (fragment_map), loads the style the
 * SDK configuration names, and owns the workers that draw on the map (blue dot, tracking mode,
 * site/building/level focus, path, POI layers, annotations, custom features). The widget reaches
 * the map only through this fragment; the workers reach the widget through [mapWidget].
 */
class PTRMapFragment : PTRFragment() {

    private var widgetRef: WeakReference<PTRMapWidgetFragment>? = null
    private var binding: MapFragmentBinding? = null
    private var styleLoaded = false
    private var flyoverFinished = false

    /** Held weakly: the widget owns this fragment, not the other way round. */
    val mapWidget: WeakReference<PTRMapWidgetFragment>?
        get() = widgetRef

    fun setMapWidget(widget: WeakReference<PTRMapWidgetFragment>) {
        widgetRef = widget
    }

    val mapFragmentBinding: MapFragmentBinding?
        get() = binding

    val mapView: MapView?
        get() = binding?.mapView

    var mapBoxMap: WeakReference<MapLibreMap>? = null
        private set

    /** Runs what waits for the map and its style; released once the style is loaded. */
    internal val fragmentReadyTaskHandler = PendingTasksHandler()

    // ---- workers ----------------------------------------------------------------------------

    internal var locationWorker: BlueDotLocationEngine? = null
    var trackingModeWorker: TrackingModeManager? = null
    internal var mapDataWorker: MapFocusController? = null
    val routeWorker = RouteWorker()
    internal var pathWorker: PathMapRenderer? = null
    val levelSelectorWorker = LevelListUpdater()
    var mapDrawableWorker: PoiMapLayers? = null
    val annotations = MapAnnotationManager()
    val customDrawingsWorker = FeatureLayerManager()
    val siteBuildingGeometryManager = SiteBuildingGeometryManager()
    private var offlineManager: MapOfflineManager? = null

    private var eventsWorker: MapWidgetEventsDispatcher? = null
    internal var mapEventsWorker: MapWidgetEventsDispatcher?
        get() = eventsWorker
        set(value) {
            eventsWorker = value
        }

    // ---- what the map shows -----------------------------------------------------------------

    val level: Level?
        get() = mapDataWorker?.getCurrentLevel()

    val building: Building?
        get() = mapDataWorker?.getCurrentBuilding()

    val site: Site?
        get() = mapDataWorker?.getCurrentSite()

    var highlightedPoi: Poi? = null
        private set

    private var pathSession: PathSession? = null
    val currentPathSession: PathSession?
        get() = pathSession

    /** The path of the running session, null without one. */
    val currentPath: Path?
        get() = pathSession?.currentPath

    fun setCurrentPathSession(session: PathSession?) {
        pathSession = session
        pathWorker?.setPathSession(session)
    }

    val currentTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.currentMode ?: MapTrackingMode.NOT_AVAILABLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // MapLibre must be set up before a map view is made (MapView throws otherwise)
        MapLibre.getInstance(requireContext().applicationContext)
        val newBinding = MapFragmentBinding.inflate(inflater, container)
        binding = newBinding
        newBinding.mapView.onCreate(savedInstanceState)
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val widget = widgetRef?.get()
        if (widget == null) {
            Plog.w("PTRMapFragment has no map widget; the map is not set up")
            return
        }
        offlineManager = MapOfflineManager(requireContext().applicationContext)
        trackingModeWorker = TrackingModeManager(widget)
        locationWorker = BlueDotLocationEngine(widget)
        pathWorker = PathMapRenderer(widget)
        mapDataWorker = MapFocusController(widget, siteBuildingGeometryManager)
        binding?.mapView?.getMapAsync { map -> onMapReady(map) }
    }

    private fun onMapReady(map: MapLibreMap) {
        mapBoxMap = WeakReference(map)
        mapDrawableWorker = PoiMapLayers(map, this)
        MapCameraController.start(WeakReference(this))
        map.addOnMapClickListener { latLng ->
            mapDrawableWorker?.handleMapTap(latLng)
            true
        }
        map.addOnCameraIdleListener { annotations.handleZoomChange(map.cameraPosition.zoom) }
        val styleUrl = Pointr.getPointr()?.configurationManager?.globalConfiguration?.sdkConfiguration?.styleJsonUrl
        if (styleUrl.isNullOrBlank()) {
            Plog.w("No map style in the SDK configuration; the map stays empty")
            return
        }
        map.setStyle(Style.Builder().fromUri(styleUrl)) { style -> onStyleLoaded(style) }
    }

    private fun onStyleLoaded(style: Style) {
        styleLoaded = true
        defaultLayerForSelection = style.getLayerAs(SELECTION_LAYER_ID)
        mapView?.let { annotations.initMarkerManager(it) }
        fragmentReadyTaskHandler.runPendingOperations()
        mapWidget?.get()?.let { widget ->
            widget.mapDidEndLoadingTaskHandler.runPendingOperations()
            widget.advertise { (it as? MapEventsListener)?.mapDidEndLoading(this) }
        }
    }

    // ---- showing site, building, level ------------------------------------------------------

    fun show(site: Site, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        mapDataWorker?.showSite(site, animationType = animationType) { error -> onComplete?.invoke(error) }
        site.let { loadTilesForSite(it) }
    }

    fun show(building: Building, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        mapDataWorker?.focusOnBuilding(building) { error -> onComplete?.invoke(error) }
    }

    /**
     * Shows the level; tile asks the offline manager for the level's site tiles first, force
     * redraws a level already shown.
     */
    fun show(level: Level?, animated: Boolean = false, tile: Boolean = true, force: Boolean = false,
             animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
             northLatitude: Double = -1.0, eastLongitude: Double = -1.0,
             afterRefreshListener: ((String) -> Unit)? = null,
             onComplete: ((PTRBaseError?) -> Unit)? = null) {
        if (level == null) {
            onComplete?.invoke(PTRBaseError(ErrorCause.CouldntFetchLevel))
            return
        }
        val levelName = level.shortTitle
        if (!force && level == this.level) {
            afterRefreshListener?.invoke(levelName)
            onComplete?.invoke(null)
            return
        }
        if (tile) loadTilesForLevel(level)
        mapDataWorker?.showLevelInternal(
            level,
            shouldZoomLevel = animated,
            animationType = animationType,
            northLatitude = northLatitude,
            eastLongitude = eastLongitude
        ) { error ->
            afterRefreshListener?.invoke(levelName)
            onComplete?.invoke(error)
        } ?: onComplete?.invoke(PTRBaseError(ErrorCause.MapViewBindingNull))
        mapDrawableWorker?.setCurrentLevel(level)
        annotations.applyLevel(level)
        trackingModeWorker?.broadcastLevelChange()
    }

    fun handleLevelChange(level: Level) = show(level, force = true)

    fun handleZoomChange(zoomValue: Double) = annotations.handleZoomChange(zoomValue)

    // ---- camera -----------------------------------------------------------------------------

    fun zoomToLocation(point: GeoPoint, padding: DoubleArray? = null, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        MapCameraController.easeToLocation(point, null, padding ?: DoubleArray(4)) { onComplete?.invoke(cameraError(it)) }
    }

    fun scrollToLocation(point: GeoPoint, zoom: Double?, padding: DoubleArray?, onComplete: ((PTRBaseError?) -> Unit)?) {
        MapCameraController.easeToLocation(point, zoom, padding ?: DoubleArray(4)) { onComplete?.invoke(cameraError(it)) }
    }

    /** The camera reports a failure as its message; anything else is success. */
    private fun cameraError(result: Any?): PTRBaseError? =
        if (result is String) PTRBaseError(ErrorCause.MaplibreCameraError) else null

    /** Moves the camera onto the POI; a camera failure reaches onFinished as a MapLibre camera error. */
    fun animateMapViewToPoi(poi: Poi, animate: Boolean = true, onFinished: (PTRBaseError?) -> Unit) {
        MapCameraController.animateToPoint(poi.location.lat, poi.location.lon, animate) { cameraError ->
            onFinished(if (cameraError is String) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    /** Points the camera at the coordinate with the given tilt and zoom. */
    fun focus(lat: Double, lon: Double, tilt: Double = -1.0, zoom: Double = -1.0, animated: Boolean = true,
              onFocusFinshed: (PTRBaseError?) -> Unit) {
        MapCameraController.queueCameraUpdate(lat = lat, lng = lon, tilt = tilt, zoom = zoom, animate = animated) { cameraError ->
            onFocusFinshed(if (cameraError is String) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    fun resetNorth() = MapCameraController.queueBearing(0.0, true) {}

    fun isFlyoverFinish(): Boolean = flyoverFinished

    fun onFlyoverFinish() {
        flyoverFinished = true
    }

    fun invokeSiteDetection() {
        locationWorker?.getCurrentLocation()?.site?.let { site -> if (site != this.site) show(site) }
    }

    // ---- POIs ---------------------------------------------------------------------------------

    fun highlightPoi(poi: Poi) {
        highlightedPoi?.let { if (it != poi) mapDrawableWorker?.resetPoi(it) }
        highlightedPoi = poi
        mapDrawableWorker?.highlightPoi(poi)
        trackingModeWorker?.broadcastPoiHighlighted()
    }

    fun unhighlightPoi(poi: Poi) {
        mapDrawableWorker?.resetPoi(poi)
        if (highlightedPoi == poi) highlightedPoi = null
    }

    /** Takes the numbered quick-access markers off the map. */
    fun hideQuickAccessPois() {
        mapDrawableWorker?.hideQuickAccess()
    }

    /** Zoom used when the camera follows the user along a path. */
    val defaultLocationZoomLevelForPath: Double
        get() = Companion.defaultLocationZoomLevelForPath

    /** A pending timeout for tiles that never render; the first full frame cancels it. */
    var loadTileTimeoutRunner: ScheduledFuture<*>? = null

    fun unhighlightAllPois() {
        mapDrawableWorker?.resetAllPois()
        highlightedPoi = null
    }

    // ---- layers, features, annotations --------------------------------------------------------

    /**
     * Adds the layer over a source of its own, below belowLayerId when the style has that layer,
     * else on top; before the style is loaded it waits in fragmentReadyTaskHandler.
     */
    fun addLayer(layer: PTRMapLayer, belowLayerId: String? = null) {
        fragmentReadyTaskHandler.handle {
            val style = mapBoxMap?.get()?.style ?: return@handle
            val sourceId = "source_" + layer.internalIdentifier
            val source = style.getSource(sourceId) ?: GeoJsonSource(sourceId).also { style.addSource(it) }
            val mapboxLayer = layer.getMapboxLayer(source)
            if (belowLayerId != null && style.getLayer(belowLayerId) != null) {
                style.addLayerBelow(mapboxLayer, belowLayerId)
            } else {
                style.addLayer(mapboxLayer)
            }
            layer.updateLevel(level)
        }
    }

    fun removeLayer(layerIdentifier: String) {
        val map = mapBoxMap?.get() ?: return
        customDrawingsWorker.removeLayer(map, layerIdentifier, null)
    }

    fun addFeatures(features: List<Feature>, layerIdentifier: String) {
        val map = mapBoxMap?.get() ?: return
        customDrawingsWorker.addFeatures(map, features, layerIdentifier)
    }

    fun removeFeatures(features: List<Feature>) {
        val map = mapBoxMap?.get() ?: return
        customDrawingsWorker.removeNonCarFeatures(map, features)
    }

    fun removeMarkCarFeature(features: List<Feature>) {
        val map = mapBoxMap?.get() ?: return
        customDrawingsWorker.removeCarFeatures(map, features)
    }

    /** Shows [pois] as numbered quick-access pills on the map, [selectedPoi] among them. */
    fun showQuickAccessPois(selectedPoi: Poi, pois: List<Poi>) {
        mapDrawableWorker?.showQuickAccess(selectedPoi, pois, NumberFormat.getInstance(Locale.getDefault()))
    }

    /** Marks [poi]'s quick-access pill as the selected one. */
    fun highlightQuickAccessPoi(poi: Poi) {
        mapDrawableWorker?.setSelectedQuickAccessFilter(poi)
    }

    fun addAnnotation(marker: PTRMapViewMarker, level: Level? = this.level) = addAnnotations(listOf(marker), level)

    fun addAnnotations(markers: List<PTRMapViewMarker>, level: Level? = this.level) {
        val view = mapView ?: return
        annotations.addAnnotations(view, markers, null, level) { success, message ->
            if (!success) Plog.w("Annotations not added: $message")
        }
    }

    fun removeAnnotation(marker: PTRMapViewMarker) {
        val view = mapView ?: return
        annotations.removeAnnotations(view, listOf(marker), null)
    }

    fun removeAllAnnotations() {
        val view = mapView ?: return
        annotations.clearAnnotations(view, null)
    }

    // ---- offline tiles ------------------------------------------------------------------------

    fun createOfflineRegion(site: Site) {
        val map = mapBoxMap?.get() ?: return
        offlineManager?.downloadSiteRegion(map, site, null)
    }

    /**
     * Starts keeping the site's tiles offline; the map shows online tiles meanwhile, so the
     * completion comes once the download is asked for (an error when there is no map yet).
     */
    fun loadTilesForSite(site: Site, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        if (mapBoxMap?.get() == null) {
            onComplete?.invoke(PTRBaseError(ErrorCause.MapViewBindingNull))
            return
        }
        createOfflineRegion(site)
        onComplete?.invoke(null)
    }

    fun loadTilesForBuilding(building: Building, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        val site = building.site
        if (site == null) {
            onComplete?.invoke(PTRBaseError(ErrorCause.CouldntFetchSite))
            return
        }
        loadTilesForSite(site, onComplete)
    }

    fun loadTilesForLevel(level: Level, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        val building = level.building
        if (building == null) {
            onComplete?.invoke(PTRBaseError(ErrorCause.CouldntFetchBuilding))
            return
        }
        loadTilesForBuilding(building, onComplete)
    }

    // ---- life cycle ---------------------------------------------------------------------------

    override fun onStart() {
        super.onStart()
        binding?.mapView?.onStart()
    }

    override fun handleOnResume() {
        super.handleOnResume()
        binding?.mapView?.onResume()
    }

    override fun onPause() {
        binding?.mapView?.onPause()
        super.onPause()
    }

    override fun handleOnStop() {
        binding?.mapView?.onStop()
        super.handleOnStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding?.mapView?.onLowMemory()
    }

    override fun onDestroyView() {
        fragmentReadyTaskHandler.cancelOperations()
        MapCameraController.stop()
        routeWorker.cancel()
        pathWorker?.cancelJobs()
        mapDataWorker?.cancelPendingJobs()
        annotations.destroy()
        binding?.mapView?.onDestroy()
        binding = null
        mapBoxMap = null
        styleLoaded = false
        super.onDestroyView()
    }

    // Members the map workers and handlers read (MapCameraController, MapFocusController,
    // PathMapRenderer, ArEventsHandler, PTRBlueDotManager, MapEventsHandler).

    /** The configured zoom for focusing on the user's location; null without a configuration. */
    val defaultLocationZoomLevel: Double?
        get() = defaultLocationZoomLevelSet ?: Pointr.getPointr()?.configurationManager?.globalConfiguration
            ?.userInterfaceConfiguration?.defaultLocationZoomLevel?.toDouble()

    /** The map view's bottom margin; the camera re-centres tracking when it changes. */
    val bottomMargin: Int
        get() = (binding?.mapView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

    /** The map's minimum zoom; setting it changes the map's minimum zoom preference. */
    var minimumZoomLevel: Double
        get() = mapBoxMap?.get()?.minZoomLevel ?: defaultMinimumZoomLevel
        set(value) {
            mapBoxMap?.get()?.setMinZoomPreference(value)
        }

    /** The map's maximum zoom; setting it changes the map's maximum zoom preference. */
    var maximumZoomLevel: Double
        get() = mapBoxMap?.get()?.maxZoomLevel ?: defaultMaximumZoomLevel
        set(value) {
            mapBoxMap?.get()?.setMaxZoomPreference(value)
        }

    /** Moves the camera to the zoom level without animation. */
    fun setZoomLevel(zoomLevel: Double) {
        MapCameraController.queueZoom(zoomLevel, false) {}
    }

    /** A zoom set by the app for focusing on the user's location; it wins over the configured one. */
    private var defaultLocationZoomLevelSet: Double? = null

    fun setDefaultLocationZoomLevel(zoomLevel: Double) {
        defaultLocationZoomLevelSet = zoomLevel
    }

    /** POI ids shown at full opacity (a filter); null or empty means no filter. Taps on POIs outside it are ignored. */
    var filteredPoiSet: Set<String>? = null
        set(value) {
            field = value
            mapDrawableWorker?.applyPoiOpacity(value?.toList())
        }

    /** The map's current rotation (camera bearing in degrees); null before the map is ready. */
    val rotationalDirection: Double?
        get() = mapBoxMap?.get()?.cameraPosition?.bearing

    /** True once the style has loaded and the map reports it fully loaded. */
    val isMapFullyRendered: Boolean
        get() = styleLoaded && mapBoxMap?.get()?.style?.isFullyLoaded == true

    fun onFlyoverBegin() {
        flyoverFinished = false
    }

    fun isUserOnDisplayedLevel(): Boolean {
        val userLevel = locationWorker?.currentCalculatedLocation?.level ?: return false
        return userLevel == level
    }

    /** A quick-access marker stands for its POI: the tap is handled as a tap on that POI. */
    fun onQuickAccessItemTapped(poi: Poi, number: Int) {
        Plog.v("Quick access item $number tapped")
        highlightPoi(poi)
        mapEventsWorker?.notifyPoiTapped(poi)
    }

    /** Marks the building entry or exit of the route on the map (the POI layers draw it). */
    fun showInterBuildingPortal(direction: PathDirection) {
        mapDrawableWorker?.showPortalTransitions(direction)
    }

    fun hideInterBuildingPortal(direction: PathDirection?) {
        mapDrawableWorker?.hidePortalTransitions(direction)
    }

    /** Draws the given path on the map; null clears the drawn route. */
    fun setCurrentPath(path: Path?) {
        pathWorker?.showPath(path)
    }

    /** Opens the AR screen for the building on the map. */
    fun startARActivity() {
        val activity = activity ?: return
        ARHelper.startARActivity(activity, activity.javaClass.name, buildingId = building?.internalIdentifier)
    }

    companion object {
        /** The style layer whose symbol settings new annotation layers copy. */
        const val SELECTION_LAYER_ID = "symbol_annotations"

        const val PTR_CAMERA_PERMISSION_REQUEST_CODE = 1204

        const val defaultMinimumZoomLevel = 14.0
        const val defaultMaximumZoomLevel = 22.0
        const val defaultLocationZoomLevelForPath = 19.0
        const val flyOverAnimationDurationInSeconds = 2.0
        const val flyOverAnimationHeading = 0.0

        /** Set from the loaded style; null until a style with that layer is loaded. */
        private var defaultLayerForSelection: SymbolLayer? = null

        @JvmStatic
        fun getDefaultLayerForSelection(): SymbolLayer? = defaultLayerForSelection

        @JvmStatic
        fun getDefaultMinimumZoomLevel(): Double = defaultMinimumZoomLevel

        @JvmStatic
        fun getDefaultMaximumZoomLevel(): Double = defaultMaximumZoomLevel
    }
}
