/*
 * Keeps two kinds of annotation on a MapLibre map: GeoJSON features drawn by symbol layers, and
 * view-based markers handled by a MarkerViewManager. For feature annotations, addAnnotations moves
 * to the UI thread and waits for the map with getMapAsync, then either appends to an existing
 * source or creates a new layer and source. sourceFeatures holds the full feature list of each
 * source, because every update sends the whole collection again, and viewMarkers indexes
 * annotations by feature id for lookup and removal. View markers are kept in the markers set, but
 * they show on screen only once initMarkerManager has built the manager; destroy drops all state.
 */
package com.brabevel

import android.graphics.drawable.Drawable
import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.helpers.PTRHashMap
import com.brabevel.core.map.helpers.PTRHashSet
import com.brabevel.core.map.models.PTRMapLayer
import com.brabevel.core.map.models.PTRMapMarker
import com.brabevel.core.map.models.PTRMapViewAnnotationLayer
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.updateLevel
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.markerview.MarkerViewManager
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.FeatureCollection

class MapAnnotationManager {

    /**
     * Per source id, every feature sent to that source so far; each setGeoJson call sends the
     * whole list, so this map is the only record of what a source holds.
     */
    private val sourceFeatures = PTRHashMap<String, java.util.ArrayList<org.maplibre.geojson.Feature>>()
    private val executor = PointrExecutor(MapAnnotationManager::class.java.toString())

    /**
     * Null until the map is ready and createMarkerViewManager runs; until then the ?. calls skip
     * it and markers are only tracked.
     */
    private var markerViewManager: MarkerViewManager? = null
    /**
     * View markers that applyLevel and handleZoomChange walk through.
     */
    private val markers: PTRHashSet<PTRMapMarker> = PTRHashSet()
    /**
     * Annotations keyed by feature id; filled when features are added, and emptied by removal,
     * clear and destroy.
     */
    private val viewMarkers = PTRHashMap<String, PTRMapViewMarker>()

    /** The annotation drawn for a map feature id ("fid"), for tap handling. */
    operator fun get(featureIdentifier: String): PTRMapViewMarker? = viewMarkers[featureIdentifier]

    /**
     * The result arrives through completion as a success flag plus either the source id or an
     * error message. With a null layer, features go into the default source only when the default
     * symbol layer already exists in the style; otherwise the call neither changes the map nor
     * invokes completion.
     */
    fun addAnnotations(
        mapView: org.maplibre.android.maps.MapView,
        markers: List<PTRMapViewMarker>,
        layer: PTRMapViewAnnotationLayer?,
        level: Level?,
        completion: (Boolean, String) -> Unit
    ) {
        // The style and source changes below are made on the UI thread.
        executor.runOnUiThread {
            requestMapForAnnotations(
                mapView,
                this,
                layer,
                markers,
                completion,
                level
            )
        }
    }

    /**
     * addMarker calls this first, so a marker added twice is not placed twice in the view manager.
     */
    fun removeMarker(ptrMapMarker: PTRMapMarker) {
        markers.remove(ptrMapMarker)
        markerViewManager?.removeMarker(ptrMapMarker.markerView)
    }

    private fun requestMapForAnnotations(
        mapView: org.maplibre.android.maps.MapView,
        inst: MapAnnotationManager,
        ptrMapViewAnnotationLayer: PTRMapViewAnnotationLayer?,
        ptrMapViewMarkers: List<PTRMapViewMarker>,
        completion: (Boolean, String) -> Unit,
        level: Level?
    ) {
        mapView.getMapAsync { mapboxMap ->
            addAnnotationLayer(
                inst,
                ptrMapViewAnnotationLayer,
                ptrMapViewMarkers,
                completion,
                level,
                mapboxMap
            )
        }
    }

    /**
     * Takes one of three paths: append to an existing layer's source, create a new layer and
     * source for a given layer, or do nothing when the layer is null and the default layer is
     * missing.
     */
    private fun addAnnotationLayer(
        inst: MapAnnotationManager,
        ptrMapViewAnnotationLayer: PTRMapViewAnnotationLayer?,
        ptrMapViewMarkers: List<PTRMapViewMarker>,
        completion: (Boolean, String) -> Unit,
        level: Level?,
        mapboxMap: org.maplibre.android.maps.MapLibreMap,
    ) {
        try {
            val mapStyle = mapboxMap.style

            if (mapStyle == null) {
                completion.invoke(false, "map style not available")
                return
            }

            // Both paths need this layer: the default path makes it visible, and the create path
            // copies its properties onto the new layer.
            val currentDefaultLayer = PTRMapFragment.getDefaultLayerForSelection()
            if (currentDefaultLayer == null) {
                completion.invoke(false, "default layer not available")
                return
            }

            // Example: a layer identifier "shops" gives "source_shops_ptr" and "symbol_shops_ptr";
            // a null layer gives the default ids, which removeSource refuses to delete.
            val sourceId: String =
                ptrMapViewAnnotationLayer?.let { "source_${it.identifier}_ptr" }
                    ?: "source_annotations_ptr"
            val layerId: String =
                ptrMapViewAnnotationLayer?.let { "symbol_${it.identifier}_ptr" }
                    ?: "symbol_annotations_ptr"
            val existingLayer = mapStyle.getLayer(layerId) as SymbolLayer?

            if (existingLayer != null) {
                val source = mapStyle.getSource(sourceId) as GeoJsonSource?

                if (source != null) {
                    // Default annotations reuse the default layer, so it is switched visible
                    // before features are pushed.
                    if (ptrMapViewAnnotationLayer == null) {
                        currentDefaultLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
                    }

                    // New features are appended to the cached list, not swapped in, so adding the
                    // same marker twice puts two copies in the source, while viewMarkers keeps
                    // only the latest annotation for that id.
                    val featureList = inst.sourceFeatures[sourceId] ?: arrayListOf()
                    val newFeatures = arrayListOf<org.maplibre.geojson.Feature>()

                    ptrMapViewMarkers.forEach { annotation ->
                        val internalMarker: Feature = annotation
                        internalMarker.layerInternalIdentifier = layerId
                        inst.viewMarkers.put(internalMarker.id, annotation)
                        val maplibreFeatureMarker = internalMarker.maplibreFeature
                        // A marker whose maplibreFeature is null is still registered in
                        // viewMarkers but draws nothing.
                        maplibreFeatureMarker?.let { newFeatures.add(it) }
                    }
                    featureList.addAll(newFeatures)
                    inst.sourceFeatures.put(sourceId, featureList)

                    val finalFeatureCollection = FeatureCollection.fromFeatures(featureList)
                    // setGeoJson replaces all of the source's data, which is why the full cached
                    // list is sent and not just newFeatures.
                    source.setGeoJson(finalFeatureCollection)

                    completion.invoke(true, source.id)
                } else {
                    // The layer exists but its source does not; the cache is left unchanged and
                    // failure is reported.
                    val message = "source with id $sourceId is not available"
                    completion.invoke(false, message)
                }
            } else if (ptrMapViewAnnotationLayer != null) {
                val defaultLayer = SymbolLayer(layerId, sourceId)

                // Any marker asking true wins, then any asking false; if all are null, the default
                // layer's setting is copied. Example: [null, false, true] gives true, [null,
                // false] gives false, and an empty list gives null.
                val allowOverlapProperty = when {
                    ptrMapViewMarkers.any { it.shouldAllowOverlap == true } -> true
                    ptrMapViewMarkers.any { it.shouldAllowOverlap == false } -> false
                    else -> null
                }

                val customLayer = inst.applyLayerProperties(
                    mapStyle,
                    currentDefaultLayer,
                    defaultLayer,
                    allowOverlapProperty,
                    identifier = ptrMapViewAnnotationLayer.identifier,
                    icon = ptrMapViewAnnotationLayer.icon,
                    defaultTextColor = ptrMapViewAnnotationLayer.color,
                    defaultTextField = ptrMapViewAnnotationLayer.text
                )

                // The level is applied only when a new layer is created; the append path ignores
                // it.
                level?.let { customLayer.updateLevel(it) }
                // The layer is added before its source, which is added further down.
                mapStyle.addLayer(customLayer)

                // If sourceFeatures still has an entry for this id, its features are carried into
                // the new source together with the new ones.
                val featureList = inst.sourceFeatures[sourceId] ?: arrayListOf()
                val newFeatures = arrayListOf<org.maplibre.geojson.Feature>()

                ptrMapViewMarkers.forEach { annotation ->
                    val internalMarker: Feature = annotation
                    internalMarker.layerInternalIdentifier = layerId
                    inst.viewMarkers.put(internalMarker.id, annotation)
                    val maplibreFeatureMarker = internalMarker.maplibreFeature
                    maplibreFeatureMarker?.let { newFeatures.add(it) }
                }

                featureList.addAll(newFeatures)
                inst.sourceFeatures.put(sourceId, featureList)

                val finalFeatureCollection = FeatureCollection.fromFeatures(featureList)
                val source = GeoJsonSource(sourceId, finalFeatureCollection)
                mapStyle.addSource(source)

                completion.invoke(true, sourceId)
            }
        } catch (e: Exception) {
            // An exception from any step above, including after the layer or cache has already
            // changed, is logged and reported as failure with its message, or "exception" when the
            // message is null.
            Plog.e("Error while adding annotation: ${e.localizedMessage}")
            val message = e.message
            completion.invoke(false, message ?: "exception")
        }
    }

    /**
     * Removes every layer fed by the source first, because the source is still referenced while
     * they exist; failures are only logged.
     */
    private fun removeLayerAndSource(mapStyle: Style, sourceId: String) {
        mapStyle.layers.forEach { layer ->
            if (PTRMapLayer.getLayerSourceId(layer) == sourceId) {
                if (!mapStyle.removeLayer(layer)) {
                    Plog.w("Unable remove layer: ${layer.id}")
                }
            }
        }
        if (!mapStyle.removeSource(sourceId)) {
            Plog.w("Unable to remove source: $sourceId")
        }
    }

    fun initMarkerManager(mapView: org.maplibre.android.maps.MapView) {
        mapView.getMapAsync { mapboxMap -> createMarkerViewManager(this, mapView, mapboxMap) }
    }

    private fun createMarkerViewManager(
        inst: MapAnnotationManager,
        mapView: org.maplibre.android.maps.MapView,
        mapboxMap: org.maplibre.android.maps.MapLibreMap
    ) {
        // Only the first call creates a manager; later calls keep it, even when given a different
        // mapView.
        if (inst.markerViewManager == null)
            inst.markerViewManager = MarkerViewManager(
                mapView,
                mapboxMap
            )
    }

    /**
     * While the manager is null the marker is only tracked in markers and is not shown.
     */
    fun addMarker(ptrMarkerView: PTRMapMarker) {
        removeMarker(ptrMarkerView)
        markerViewManager?.addMarker(ptrMarkerView.markerView)
        markers.add(ptrMarkerView)
    }

    /**
     * Sets mapLevel on each tracked marker; what a marker does with the level is up to
     * PTRMapMarker.
     */
    fun applyLevel(
        level: Level
    ) {
        markers.forEach { applyLevelToMarker(level, it) }
    }

    private fun applyLevelToMarker(level: Level, ptrMapMarker: PTRMapMarker) {
        ptrMapMarker.mapLevel = level
    }
    /**
     * Passes the zoom to each tracked marker's own handleZoomChange.
     */
    fun handleZoomChange(zoom: Double) {
        markers.forEach { zoomMarker(zoom, it) }
    }

    private fun zoomMarker(zoom: Double, ptrMapMarker: PTRMapMarker){
        ptrMapMarker.handleZoomChange(zoom)
    }

    /**
     * Copies the default layer's icon and text properties onto the custom layer, but overrides the
     * icon image, overlap, text color and text field. The icon block runs only when an icon is
     * given. Its image is registered under "<identifier>-image", for example "shops-image".
     */
    private fun applyLayerProperties(
        style: Style,
        default: SymbolLayer,
        custom: SymbolLayer,
        shouldAllowOverlap: Boolean?,
        identifier: String,
        icon: Drawable?,
        defaultTextColor: Int,
        defaultTextField: String?
    ): SymbolLayer {

        icon?.let {
            // An image already in the style under this name is kept, so a different drawable for
            // the same identifier is not applied.
            if (style.getImage("$identifier-image") == null) {
                style.addImage("$identifier-image", icon)
            }

            custom.setProperties(
                PropertyFactory.iconImage("$identifier-image"),
                default.iconPadding,
                default.iconAnchor,
                (
                        shouldAllowOverlap?.let {
                            // An explicit overlap choice overrides the default layer's value.
                            PropertyFactory.iconAllowOverlap(shouldAllowOverlap)
                        } ?: default.iconAllowOverlap
                        ),
                default.iconOffset,
                default.iconOpacity,
                default.iconPitchAlignment,
                default.iconRotate,
                default.iconRotationAlignment,
                default.iconSize,
                default.iconTextFit,
                default.iconTextFitPadding,
                default.iconTranslate,
                default.iconTranslateAnchor,
                default.iconTranslate,
                default.iconKeepUpright
            )
        }

        custom.setProperties(
            PropertyFactory.textAllowOverlap((shouldAllowOverlap)),
            (
                    shouldAllowOverlap?.let {
                        PropertyFactory.textAllowOverlap(shouldAllowOverlap)
                    } ?: default.textAllowOverlap
                    ),
            PropertyFactory.textColor(defaultTextColor),
            default.textFont,
            default.textJustify,
            default.textLetterSpacing,
            default.textLineHeight,
            default.textTranslate,
            default.textTransform,
            default.textTranslateAnchor,
            default.textVariableAnchor,
            default.textWritingMode,
            if (defaultTextField.isNullOrBlank()) {
                // With no text given, each feature's label comes from its own "name" property.
                PropertyFactory.textField(org.maplibre.android.style.expressions.Expression.get("name"))
            } else {
                // Otherwise every feature in the layer shows this same fixed text.
                PropertyFactory.textField(defaultTextField)
            }
        )
        return custom
    }

    /**
     * Removes the given markers' features from every cached source by feature id; the callback
     * runs when done or when there is no style.
     */
    fun removeAnnotations(
        mapView: org.maplibre.android.maps.MapView,
        ptrMapViewMarkers: List<PTRMapViewMarker>,
        function: (() -> Unit)?
    ) {
        mapView.getMapAsync { mapboxMap ->
            removeAnnotationsOnMap(
                this,
                function,
                ptrMapViewMarkers,
                mapboxMap
            )
        }
    }

    private fun removeAnnotationsOnMap(
        inst: MapAnnotationManager,
        function: (() -> Unit)?,
        ptrMapViewMarkers: List<PTRMapViewMarker>,
        mapboxMap: org.maplibre.android.maps.MapLibreMap
    ) {
        // With no style, the callback runs at once and viewMarkers and sourceFeatures stay as they
        // are.
        val mapStyle = mapboxMap.style;
        if (mapStyle == null) {
            function?.invoke()
            return
        }

        inst.executor.runOnUiThread {
            removeMarkersFromStyle(ptrMapViewMarkers, function, inst, mapStyle)
        }
    }

    fun clearAnnotations(mapView: org.maplibre.android.maps.MapView, function: (() -> Unit)?) {
        mapView.getMapAsync { mapboxMap ->
            clearAnnotationsOnMap(
                this,
                function,
                mapboxMap
            )
        }
    }

    private fun clearAnnotationsOnMap(
        inst: MapAnnotationManager,
        function: (() -> Unit)?,
        mapboxMap: org.maplibre.android.maps.MapLibreMap
    ) {
        val mapStyle = mapboxMap.style
        // As with removal, a missing style still invokes the callback so callers are not left
        // waiting.
        if (mapStyle == null) {
            function?.invoke()
            return
        }

        // Emptying sources and removing them is done on the UI thread.
        inst.executor.runOnUiThread { clearAllSources(inst, function, mapStyle) }
    }

    private fun clearAllSources(
        inst: MapAnnotationManager,
        function: (() -> Unit)?,
        mapStyle: Style
    ) {
        // Each source is emptied and then handed to removeSource, which keeps the default source
        // and its layer, now with no features.
        inst.sourceFeatures.forEach { sourceId, featureList ->
            clearSource(mapStyle, inst, sourceId, featureList)
        }
        // Both caches are emptied after the loop, so later adds start new lists even for the
        // default source.
        inst.sourceFeatures.clear()
        inst.viewMarkers.clear()
        function?.invoke()
    }

    private fun clearSource(
        mapStyle: Style,
        inst: MapAnnotationManager,
        sourceId: String,
        featureList: java.util.ArrayList<org.maplibre.geojson.Feature>
    ) {
        // Pushing an empty collection makes the default source show nothing, since removeSource
        // does not remove it.
        val source = mapStyle.getSource(sourceId)
        if (source != null) {
            val collection = FeatureCollection.fromFeatures(arrayListOf())
            (source as GeoJsonSource).setGeoJson(collection)
        }
        inst.removeSource(mapStyle, sourceId)
    }

    private fun removeSource(mapStyle: Style, sourceId: String) {
        // The default source and its layer stay in the style so later default annotations can
        // append to them.
        if (sourceId == "source_annotations_ptr") {
            Plog.i("Default layer and source for annotations cannot be removed")
            return
        }

        // Layer and source removal is queued as a separate UI-thread task.
        executor.runOnUiThread {
            removeLayerAndSource(
                mapStyle,
                sourceId
            )
        }
    }

    /**
     * Tears down the view manager and drops all tracked state; layers and sources already in the
     * style are not removed.
     */
    fun destroy() {
        markerViewManager?.onDestroy()

        markers.clear()
        markerViewManager = null

        sourceFeatures.clear()
        viewMarkers.clear()
    }

    /**
     * For each marker, drops its viewMarkers entry and then scans every cached source for features
     * with its id.
     */
    private fun removeMarkersFromStyle(
        ptrMapViewMarkers: List<PTRMapViewMarker>,
        function: (() -> Unit)?,
        inst: MapAnnotationManager,
        mapStyle: Style
    ) {
        ptrMapViewMarkers.forEach {
            val featureIdentifier = it.id
            inst.viewMarkers.remove(featureIdentifier)
            inst.sourceFeatures.forEach { sourceId, featureList ->
                removeFeatureById(
                    mapStyle,
                    inst,
                    featureIdentifier,
                    sourceId,
                    featureList
                )
            }
        }
        function?.invoke()
    }

    /**
     * A feature matches when its "fid" property equals the id. For example, removing "a" from a
     * list holding features "a" and "b" leaves "b" and pushes that one feature to the source.
     */
    private fun removeFeatureById(
        mapStyle: Style,
        inst: MapAnnotationManager,
        featureIdentifier: String,
        sourceId: String,
        featureList: java.util.ArrayList<org.maplibre.geojson.Feature>
    ) {
        // A cached source that is no longer in the style is skipped, and its cache entry is left
        // as it was.
        val source = mapStyle.getSource(sourceId) as GeoJsonSource?
        if (source == null) {
            return
        }

        var hasChanged = false
        featureList.removeAll { feature ->
            if (feature.getProperty("fid").asString == featureIdentifier) {
                hasChanged = true
                return@removeAll true
            }
            return@removeAll false
        }

        // With no match, no GeoJSON is pushed and the cache is left as it is.
        if (!hasChanged) {
            return
        }
        val collection = FeatureCollection.fromFeatures(featureList)
        source.setGeoJson(collection)
        // A source left with no features has its layer and source removed (except the default) and
        // its cache entry dropped.
        if (!featureList.isEmpty()) {
            inst.sourceFeatures.put(sourceId, featureList)
        } else {
            inst.removeSource(mapStyle, sourceId)
            inst.sourceFeatures.remove(sourceId)
        }
    }
}
