/*
 * Drives the MapLibre layers and GeoJSON sources behind POI highlighting, interbuilding transition
 * markers, quick access pills, POI opacity and tap handling. The map and fragment are held weakly,
 * so most methods first resolve the map and its style, then look up a fixed layer or source id,
 * and return early (usually logging) when any of these is gone. highlightPoi writes one feature to
 * the selected source and keeps a copy in selectedFeatures, which resetPoi and resetAllPois then
 * edit and rewrite. showQuickAccess records which Pointr layers were already hidden so that
 * hideQuickAccess restores only the others, and setCurrentLevel supplies the site and level that
 * handleMapTap uses.
 */
package com.brabevel

import android.util.ArrayMap
import com.google.gson.JsonObject
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.map.models.PoiDisplayState
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.isBuildingOutline
import com.brabevel.core.map.models.isCar
import com.brabevel.core.map.models.isCustomLayer
import com.brabevel.core.map.models.isPTRLayer
import com.brabevel.core.map.models.isQuickAccess
import com.brabevel.core.map.models.isSiteOutline
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.internal.localizedPoiNameAttributeKey
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.expressions.Expression.all
import org.maplibre.android.style.expressions.Expression.any
import org.maplibre.android.style.expressions.Expression.eq
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.expressions.Expression.literal
import org.maplibre.android.style.expressions.Expression.neq
import org.maplibre.android.style.expressions.Expression.switchCase
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.PropertyValue
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.UUID

/**
 * Wraps one map and its fragment without keeping either alive; every public method checks the
 * references again before use.
 */
class PoiMapLayers(mapboxMap: MapLibreMap, mapFragment: PTRMapFragment) {

    // Weak references to the map and its fragment
    private val mapRef = WeakReference(mapboxMap)

    /**
     * Display state per POI, written by highlightPoi, resetPoi and resetAllPois; ArrayMap keys
     * rely on Poi's equals and hashCode, and entries are never removed here.
     */
    val poiStates: MutableMap<Poi, PoiDisplayState> = ArrayMap()

    /**
     * Supplies the annotations, custom drawings worker, event worker and POI filter set that
     * handleMapTap dispatches through.
     */
    private val fragmentRef = WeakReference(mapFragment)

    /**
     * Stays null until setCurrentLevel is called; while null, POI taps are not resolved and plain
     * map taps report no site, building or level.
     */
    private var currentLevel: Level? = null

    // Features last written to the selected source.
    private val selectedFeatures = mutableListOf<Feature>()

    // Ids of Pointr layers that were hidden before quick access was shown.
    private var hiddenBeforeQuickAccess: Set<String>? = null

    /**
     * Shows an interbuilding transition between buildings.
     *
     * @param pathDirection - The direction information of the interbuilding transition.
     */
    fun showPortalTransitions(pathDirection: PathDirection) {
        val content = pathDirection.message
        // A direction without a location leaves the transition layer and source untouched.
        val location = pathDirection.location ?: return

        // Create the point from the direction
        val geometry = Point.fromLngLat(location.lon, location.lat)

        val properties = JsonObject()
        // Each call gets a fresh random feature id, so repeated calls never reuse an id.
        val feature = Feature.fromGeometry(geometry, properties, UUID.randomUUID().toString())

        // Add the feature properties
        feature.addNumberProperty("lvl", location.level?.index ?: PositioningTypes.INVALID_INTEGER)
        // Missing building, level or site ids fall back to PositioningTypes.INVALID_INTEGER,
        // unlike highlightPoi, which uses 0.
        feature.addNumberProperty("bid", location.building?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER)
        feature.addNumberProperty("sid", location.site?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER)
        feature.addStringProperty("message", content)

        val mapboxMap = mapRef.get()
        val style = mapboxMap?.style
        if (style == null) {
            Plog.w("Could not get style for interbuilding portal")
            return
        }

        val symbolLayer = style.getLayerAs<SymbolLayer>("symbol_transitions_ptr")
        if (symbolLayer == null) {
            Plog.w("Could not get layer: symbol_transitions_ptr")
            return
        }

        // The layer is made visible before the source is checked, so if the source is missing it
        // shows whatever data it already held.
        symbolLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE))

        val geoJsonSource = style.getSourceAs<GeoJsonSource>("source_transitions_ptr")
        if (geoJsonSource == null) {
            Plog.w(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceTransitions)
            return
        }
        // The whole source is replaced, so only the latest transition is ever drawn.
        geoJsonSource.setGeoJson(FeatureCollection.fromFeature(feature))
    }

    /**
     * Marks the POI NORMAL first, so the state changes even if the selected source cannot be found
     * and the stored features are left as they were.
     */
    fun resetPoi(poi: Poi) {
        poiStates[poi] = PoiDisplayState.NORMAL

        // Let's update the selected poi source
        val geoJsonSource = getSelectedSource() ?: return
        // The features last written to the source are kept here, and only those whose
        // "fid" matches this POI are dropped, so other highlighted POIs stay.
        val updatedFeatures = selectedFeatures
        // updatedFeatures is the same list object as selectedFeatures, so this removal also edits
        // the stored copy used by later calls.
        updatedFeatures.removeAll { feature ->
            matchesPoi(poi, feature)
        }
        // A copy of the list is handed to the source, so later edits to selectedFeatures do not
        // touch the collection already set.
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(updatedFeatures.toList()))
    }

    /**
     * Entries stay in poiStates and only their state is reset; the feature list is emptied even
     * when the source lookup then fails.
     */
    fun resetAllPois() {
        for (poi in poiStates.keys) {
            poiStates[poi] = PoiDisplayState.NORMAL
        }
        // Let's update the selected poi source
        selectedFeatures.clear()
        val geoJsonSource = getSelectedSource() ?: return
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(mutableListOf()))
    }

    /**
     * Checks tapped features in rendered order, and for each tries a marker, the car, a custom
     * drawing, a building outline, a site outline, a quick access pill, then a POI. The first
     * match is notified and ends the call; if none matches, a plain map tap is reported at the
     * tapped coordinate.
     */
    fun handleMapTap(latLng: LatLng) {
        val mapboxMap = mapRef.get() ?: return
        val screenPoint = mapboxMap.projection.toScreenLocation(latLng)

        // Find the features tapped
        // Query the visible Pointr symbol layers and their fill_ counterparts
        val queryIds = mutableListOf<String>()
        // Only visible Pointr symbol layers are queried, each paired with a layer id in which
        // "symbol_" is replaced by "fill_".
        mapboxMap.style?.layers?.let { layers ->
            for (layer in layers) {
                if (layer.isPTRLayer() && layer.visibility.value != Property.NONE && layer is SymbolLayer) {
                    queryIds.add(layer.id)
                }
            }
            // Iterates over an array snapshot because queryIds grows inside the loop, so
            // "symbol_x_ptr" adds "fill_x_ptr" without revisiting the new entry.
            for (id in queryIds.toTypedArray()) {
                queryIds.add(id.replace("symbol_", "fill_"))
            }
        }

        val features = mapboxMap.queryRenderedFeatures(screenPoint, *queryIds.toTypedArray())
        // Without the fragment, nothing is notified, not even the plain map tap.
        val mapEventsWorker = fragmentRef.get() ?: return

        for (feature in features) {
            // Features without "fid" are skipped entirely, before any of the checks below.
            val systemId = feature.getProperty("fid")?.asString ?: continue

            // Annotations are keyed by the same value as the feature's "fid".
            val marker = mapEventsWorker.annotations[systemId]
            if (marker != null) {
                mapEventsWorker.mapEventsWorker?.notifyMarkerTapped(marker)
                return
            }

            // A feature lacking "typeCode" is skipped even if it would match the car, outline or
            // quick access checks.
            val typeCode = feature.getProperty("typeCode")?.asString ?: continue
            // A car feature ends the handling even when no car feature is available, so the tap is
            // consumed without a notification.
            if (feature.isCar()) {
                val pointr = Pointr.getPointr()
                val carFeature = pointr?.myCarFeature
                if (carFeature != null) {
                    mapEventsWorker.mapEventsWorker?.notifyCarTapped(carFeature)
                }
                return
            }

            val customFeature = mapEventsWorker.customDrawingsWorker?.findFeatureById(systemId)
            if (customFeature != null) {
                mapEventsWorker.mapEventsWorker?.notifyFeatureTapped(customFeature)
                return
            }

            // Handles building outline click
            if (feature.isBuildingOutline()) {
                // "bid" is read as a string and parsed; a value that isn't an integer moves on to
                // the next feature.
                val id = feature.getProperty("bid")?.asString?.toIntOrNull() ?: continue
                val building = Pointr.getPointr()?.siteManager?.getBuilding(id)
                if (building != null) {
                    mapEventsWorker.mapEventsWorker?.notifyBuildingTapped(building)
                }
                // Returns even when no building is found, so a matched outline always consumes the
                // tap.
                return
            }

            // Handles site outlines click
            if (feature.isSiteOutline()) {
                val id = feature.getProperty("sid")?.asString?.toIntOrNull() ?: continue
                val site = Pointr.getPointr()?.siteManager?.getSite(id)
                if (site != null) {
                    mapEventsWorker.mapEventsWorker?.notifySiteTapped(site)
                }
                return
            }

            // Handles quick access tapped
            if (feature.isQuickAccess()) {
                val siteId = feature.getProperty("sid")?.asInt ?: continue
                val poiId = feature.getProperty("eid")?.asString ?: continue
                // "name" holds the 1-based position label written by showQuickAccess, for example
                // "3" for the third pill; a label that won't parse as an Int skips the feature.
                val clickedPosition = feature.getProperty("name")?.asString?.toIntOrNull() ?: continue
                val site = Pointr.getPointr()?.siteManager?.getSite(siteId)
                if (site != null) {
                    // If the site is not found, there is no return here, and the feature goes on
                    // to the POI check below.
                    val poi = Pointr.getPointr()?.poiManager?.getPoiByIdentifier(site, poiId) ?: continue
                    mapEventsWorker.mapEventsWorker?.notifyQuickAccessMarkerTapped(poi, clickedPosition)
                    return
                }
            }

            // Check whether the feature is a POI
            val type = Pointr.getPointr()?.getFeatureTypeCoordinator()?.isOfClass(typeCode, ObjectType.Poi)
                    ?: false

            // POI lookup uses the site of currentLevel, not the "sid" stored on the feature.
            if (type) {
                val level = currentLevel
                if (level != null) {
                    val site = level.building?.site ?: continue
                    val poi = Pointr.getPointr()?.poiManager?.getPoiByIdentifier(site, systemId) ?: continue

                    // Let's check if there is an active filter set
                    val statePoiFilters = mapEventsWorker.filteredPoiSet
                    // Only if a filter has been set
                    if (!statePoiFilters.isNullOrEmpty()) {
                        // With a non-empty filter, a POI outside it is skipped, so the tap may
                        // fall through to a later feature or to the plain map tap.
                        val filteredPois = statePoiFilters.contains(poi.id)
                        if (!filteredPois) {
                            continue
                        }
                    }
                    mapEventsWorker.mapEventsWorker?.notifyPoiTapped(poi)
                    return
                }
            }
        }

        // Reached only when no feature was handled above.
        mapEventsWorker.mapEventsWorker?.notifyMapTapped(CalculatedLocation(latLng.latitude, latLng.longitude, currentLevel?.building?.site, currentLevel?.building, currentLevel))
    }

    /**
     * Hide shown Quick Access (pills map) overlays.
     */
    fun hideQuickAccess() {
        // Needs both quick access layers to exist; if either is missing, no other layer is made
        // visible again either.
        val mapboxMap = mapRef.get()
        val style = mapboxMap?.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }

        val symbolInactive = style.getLayerAs<SymbolLayer>("symbol_quick-access_ptr")
        if (symbolInactive == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
            return
        }

        val symbolSelected = style.getLayerAs<SymbolLayer>("symbol_quick-access-selected_ptr")
        if (symbolSelected == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
            return
        }

        // Show all Pointr layers except the default path and those hidden before quick access
        for (layer in style.layers) {
            if (layer.isPTRLayer()) {
                // The default path stays hidden, and so do layers recorded by showQuickAccess as
                // already hidden; if showQuickAccess was never called, every other Pointr layer is
                // shown.
                if (layer.id.endsWith("path_default_ptr") || hiddenBeforeQuickAccess?.contains(layer.id) == true) {
                    continue
                }
                layer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            }
        }
        // Cleared so that the next showQuickAccess takes a fresh snapshot.
        hiddenBeforeQuickAccess = null

        // Runs after the loop, so the two pill layers end up hidden whatever the loop did to them.
        symbolInactive.setProperties(PropertyFactory.visibility(Property.NONE))
        symbolSelected.setProperties(PropertyFactory.visibility(Property.NONE))

        val source = style.getSourceAs<GeoJsonSource>("source_quick-access_ptr")
        if (source == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessSource)
            return
        }
        // Empties the pills so that stale features don't reappear when the layers are shown again.
        val emptyFeatureCollection = FeatureCollection.fromFeatures(listOf())
        source.setGeoJson(emptyFeatureCollection)
    }

    /**
     * Finds the selected source by scanning the style's sources for its id; the final cast assumes
     * that source is a GeoJsonSource.
     */
    private fun getSelectedSource(): GeoJsonSource? {
        val maplibreMap = mapRef.get() ?: return null
        val style = maplibreMap.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return null
        }

        val slelectedSource = style.sources.firstOrNull { it.id == "source_selected_ptr" }
        if (slelectedSource == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceSelected)
            return null
        }

        return slelectedSource as GeoJsonSource
    }

    /**
     * Filters quick access (pills map) overlays so that the POI relate to the [poi] is shown and hides the rest.
     *
     * @param poi POI to reflect in the Quick access overlay.
     */
    fun setSelectedQuickAccessFilter(poi: Poi) {
        val maplibreMap = mapRef.get()
        val style = maplibreMap?.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }

        val activeQuickAccessLayer = style.getLayerAs<SymbolLayer>("symbol_quick-access-selected_ptr")
        if (activeQuickAccessLayer == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
            return
        }

        // Only the selected pill layer is filtered, to features whose "eid" equals the POI id; the
        // inactive layer keeps all its pills.
        activeQuickAccessLayer.setFilter(
                eq(get("eid"), Expression.literal(poi.id))
        )
    }

    fun setCurrentLevel(level: Level) {
        this.currentLevel = level
    }

    /**
     * The direction is only logged; the layer is hidden but its source data is kept, so showing
     * the layer again without new data redraws the old transition.
     */
    fun hidePortalTransitions(pathDirection: PathDirection?) {
        Plog.v("Will hide: $pathDirection")

        val mapboxMap = mapRef.get()
        val style = mapboxMap?.style
        if (style == null) {
            Plog.w("Could not get style for interbuilding portal")
            return
        }

        val symbolLayer = style.getLayerAs<SymbolLayer>("symbol_transitions_ptr")
        if (symbolLayer == null) {
            Plog.w("Could not get layer: symbol_transitions_ptr")
            return
        }

        symbolLayer.setProperties(PropertyFactory.visibility(Property.NONE))
    }

    /**
     * Keeps one highlight at a time: the source and selectedFeatures are replaced with this POI
     * alone, though the earlier POI's state in poiStates stays HIGHLIGHTED.
     */
    fun highlightPoi(poi: Poi) {
        val level = poi.location.level

        if (level == null) {
            Plog.w("POI without level!!! Cannot highlight")
            return
        }

        // The state is set before the style checks, so it changes even when the source update
        // below fails.
        poiStates[poi] = PoiDisplayState.HIGHLIGHTED

        // Let's update the selected poi source
        val levelNumber = level.index
        // Missing building or site ids become 0 in the feature properties.
        val levelBuildingNumber = level.building?.internalIdentifier ?: 0
        val levelBuildingSiteNumber = level.building?.site?.internalIdentifier ?: 0

        val point = Point.fromLngLat(poi.location.lon, poi.location.lat)

        val properties = JsonObject()
        val filteredPoi = Feature.fromGeometry(point, properties, UUID.randomUUID().toString())
        filteredPoi.addStringProperty("fid", poi.id)
        filteredPoi.addNumberProperty("sid", levelBuildingSiteNumber)
        filteredPoi.addNumberProperty("bid", levelBuildingNumber)
        filteredPoi.addNumberProperty("lvl", levelNumber)
        filteredPoi.addStringProperty("name", poi.name)

        val localizedNameKey = localizedPoiNameAttributeKey
        val localizedName = poi.attributes[localizedNameKey] as? String
        // Falls back to poi.name when the localized attribute is absent or not a String.
        filteredPoi.addStringProperty(localizedNameKey, localizedName ?: poi.name)

        // Update the map source
        val style = mapRef.get()?.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }

        val selectedSource = style.getSourceAs<GeoJsonSource>("source_selected_ptr")
        if (selectedSource == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceSelected)
            return
        }
        // The stored list is replaced only after the source is found, so it keeps matching what
        // the source holds.
        selectedFeatures.clear()
        selectedFeatures.add(filteredPoi)
        selectedSource.setGeoJson(FeatureCollection.fromFeature(filteredPoi))
    }

    // region Helpers

    private fun matchesPoi(poi: Poi, feature: Feature): Boolean {
        // Compare the Poi ID with the feature's fid.
        return feature.getStringProperty("fid") == poi.id
    }

    /**
     * An empty list returns at once, leaving any pills already shown and layer visibility
     * unchanged.
     */
    fun showQuickAccess(selectedPoi: Poi, poiList: List<Poi>, numberFormat: NumberFormat?) {
        if (poiList.isEmpty()) {
            return
        }

        val style = mapRef.get()?.style
        if (style == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }

        val source = style.getSourceAs<GeoJsonSource>("source_quick-access_ptr")
        if (source == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessSource)
            return
        }

        val symbolInactive = style.getLayerAs<SymbolLayer>("symbol_quick-access_ptr")
        if (symbolInactive == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
            return
        }

        val symbolSelected = style.getLayerAs<SymbolLayer>("symbol_quick-access-selected_ptr")
        if (symbolSelected == null) {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoQuickAccessLayer)
            return
        }

        // Each POI becomes a pill labelled with its 1-based position, formatted by numberFormat
        // when given. For example, with [A, B, C] and B selected, B goes to the selected layer
        // with label "2", and A and C go to the inactive layer.
        val features = poiList.mapIndexed { index, quickAccessPoi ->
            val layerId = if (selectedPoi.id == quickAccessPoi.id) {
                symbolSelected.id
            } else {
                symbolInactive.id
            }
            val feature = com.brabevel.core.geojson.Feature(
                    "quick-access",
                    quickAccessPoi.id,
                    GeoPoint(quickAccessPoi.location.lat, quickAccessPoi.location.lon),
                    quickAccessPoi.location,
                    mapOf("name" to (numberFormat?.format(index + 1) ?: (index + 1).toString()))
            )
            feature.layerInternalIdentifier = layerId
            feature.maplibreFeature
        }

        val featureCollection = FeatureCollection.fromFeatures(features)
        source.setGeoJson(featureCollection)

        // The snapshot is taken only while none is held, so calling again while pills are shown
        // doesn't record the layers this method hid itself.
        if (hiddenBeforeQuickAccess == null) {
            hiddenBeforeQuickAccess = style.layers
                    .filter { it.isPTRLayer() && it.visibility.value == Property.NONE }
                    .map { it.id }
                    .toSet()
        }

        // Hide all POI data
        for (layer in style.layers) {
            // Every Pointr symbol layer is hidden, which may include the two pill layers; they are
            // shown again right after, so this order must stay.
            if (layer.isPTRLayer() && layer is SymbolLayer) {
                layer.setProperties(PropertyFactory.visibility(Property.NONE))
            }
        }

        // Show the quick access POI layers
        symbolInactive.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        symbolSelected.setProperties(PropertyFactory.visibility(Property.VISIBLE))
    }

    /**
     * A null or empty list restores full opacity on every non-custom Pointr symbol layer.
     */
    fun applyPoiOpacity(poiIds: List<String>?) {
        val maplibreMap = mapRef.get() ?: return
        val style = maplibreMap.style ?: return

        val layers = style.layers ?: return

        val iconOpacity: PropertyValue<*>
        val textOpacity: PropertyValue<*>

        if (poiIds == null || poiIds.isEmpty()) {
            // Showing all POIs
            iconOpacity = PropertyFactory.iconOpacity(literal(1.0f))
            textOpacity = PropertyFactory.textOpacity(literal(1.0f))
        } else {
            // Create an opacity conditional check if a feature is present in poiIds
            val shownOpacityExpressions = poiIds.map { id ->
                eq(get("fid"), Expression.literal(id))
            }.toTypedArray()
            // With ids ["a", "b"], a feature whose "fid" is "b" matches the first branch and gets
            // 1.0, while "c" differs from every id and gets 0.0; the final 1.0 is the fallback for
            // anything else.
            val hiddenOpacityExpressions = poiIds.map { id ->
                neq(get("fid"), Expression.literal(id))
            }.toTypedArray()
            iconOpacity = PropertyFactory.iconOpacity(
                    switchCase(
                            any(*shownOpacityExpressions),
                            literal(1.0f),
                            all(*hiddenOpacityExpressions),
                            literal(0.0f),
                            literal(1.0f)
                    )
            )
            textOpacity = PropertyFactory.textOpacity(
                    switchCase(
                            any(*shownOpacityExpressions),
                            literal(1.0f),
                            all(*hiddenOpacityExpressions),
                            literal(0.0f),
                            literal(1.0f)
                    )
            )
        }

        // Loop through Pointr layers
        for (layer in layers) {
            // Custom layers are skipped; on the rest these values replace any icon and text
            // opacity set earlier.
            if (layer.isPTRLayer() && layer is SymbolLayer && !layer.isCustomLayer()) {
                layer.setProperties(iconOpacity, textOpacity)
            }
        }
    }

    // endregion
}
