/*
 * Keeps an ordered in-memory set of GeoJSON features and mirrors it into the single MapLibre
 * GeoJSON source "source_custom_features_ptr" whenever that set changes. Each operation first
 * looks up the map style and that source; if either is missing, it logs and reports failure
 * through the optional callback. Otherwise it changes the set and republishes all of it through
 * pushFeaturesToSource. Features are bound to a layer through their layerInternalIdentifier, so
 * removing a layer also drops its features. Features with typeCode "mark-my-car" are handled
 * apart: removeAllFeatures keeps them and removeNonCarFeatures leaves them alone.
 */
package com.brabevel

import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.models.PTRMapLayer
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.orElse
import java.util.UUID
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.FeatureCollection

/**
 * The features set keeps insertion order, which is the order pushed to the source and the order
 * that indexOf and elementAt in addFeatures rely on; membership follows Feature's equals and
 * hashCode.
 */
class FeatureLayerManager {

    /**
     * Set containing all geojson features which will be push to maplibre map
     */
    private val features: MutableSet<Feature> = LinkedHashSet()

    /**
     * Removes only the given features whose typeCode is "mark-my-car"; other items in the list are
     * ignored. The source is pushed again only if the set really changed, but the callback reports
     * success either way, even for an empty list or features that were never tracked.
     */
    internal fun removeCarFeatures(
        mapboxMap: MapLibreMap,
        features: List<Feature>,
        callback: ((success: Boolean, message: String) -> Unit)? = null
    ) {
        // Without a style nothing can be pushed, so the call ends here with the set untouched.
        val style = mapboxMap.style ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            callback?.invoke(false, ErrorCause.NoMaplibreStyle.description)
            return
        }

        // If the source is missing, the callback reports failure.
        val geoJsonSource = style.getSource("source_custom_features_ptr") as GeoJsonSource? ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            callback?.invoke(false, ErrorCause.NoSourceCustomFeatures.description)
            return
        }

        // removeAll matches by equality, so the passed items need only be equal to tracked ones,
        // not the same objects.
        val toRemove = features
            .filter { feature -> feature.typeCode == "mark-my-car" }
            .toSet()

        var shouldPushUpdatedFeatures = false
        // remove features that need to be removed
        if (this.features.removeAll(toRemove)) {
            shouldPushUpdatedFeatures = true
        }

        // push changes to the map
        if (shouldPushUpdatedFeatures) {
            pushFeaturesToSource(geoJsonSource)
        }
        callback?.invoke(true, "Car features removed")
    }

    /**
     * Same flow as removeCarFeatures with the filter inverted: car features in the list are kept
     * in the set, and success is reported even when nothing was removed.
     */
    internal fun removeNonCarFeatures(
        mapboxMap: MapLibreMap,
        features: List<Feature>,
        callback: ((success: Boolean, message: String) -> Unit)? = null
    ) {
        val style = mapboxMap.style ?: run {
            val category = ErrorCategory.MaplibreFailure
            val cause = ErrorCause.NoMaplibreStyle
            Plog.e(category, cause)
            callback?.invoke(false, cause.description)
            return
        }

        // As in removeCarFeatures, a missing source reports failure through the callback.
        val geoJsonSource = style.getSource("source_custom_features_ptr") as GeoJsonSource? ?: run {
            val category = ErrorCategory.MaplibreFailure
            val cause = ErrorCause.NoSourceCustomFeatures
            Plog.e(category, cause)
            callback?.invoke(false, cause.description)
            return
        }

        val toRemove = features
            .filter { feature -> feature.typeCode != "mark-my-car" }
            .toSet()

        var shouldPushUpdatedFeatures = false
        // remove features that need to be removed
        if (this.features.removeAll(toRemove)) {
            shouldPushUpdatedFeatures = true
        }

        // push changes to the map
        if (shouldPushUpdatedFeatures) {
            pushFeaturesToSource(geoJsonSource)
        }
        callback?.invoke(true, "Features removed")
    }

    /**
     * Linear scan in insertion order; if several features share an id, the earliest added one is
     * returned, and null if none match.
     */
    fun findFeatureById(id: String): Feature? {
        return features.firstOrNull { it.id == id }
    }

    /**
     * Drops every tracked feature bound to the layer's internal id, pushes the reduced set, and
     * only then removes the style layer. A false callback from the layer removal therefore does
     * not mean nothing changed, because the features are already gone from the source.
     */
    internal fun removeLayer(
        mapboxMap: MapLibreMap,
        layerIdentifier: String,
        callback: ((success: Boolean, message: String?) -> Unit)?
    ) {

        try {
            val style = mapboxMap.style ?: run {
                val category = ErrorCategory.MaplibreFailure
                val cause = ErrorCause.NoMaplibreStyle
                Plog.e(category, cause)
                callback?.invoke(false, cause.description)
                return
            }

            // This derived id must match the one addFeatures stamps on features, since both go
            // through getInternalIdentifier.
            val mapboxLayerId = PTRMapLayer.getInternalIdentifier(layerIdentifier)

            val geoJsonSource = style.getSource("source_custom_features_ptr") as GeoJsonSource? ?: run {
                // With no source, the callback reports failure and the layer is left on the map.
                Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
                callback?.invoke(false, ErrorCause.NoSourceCustomFeatures.description)
                return
            }

            // remove features that are associated with removed layer
            val iterator = features.iterator()
            // An explicit iterator lets elements be removed during traversal without a
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                if (iterator.next().layerInternalIdentifier == mapboxLayerId) {
                    iterator.remove()
                }
            }

            // Pushed even when no feature matched, so the source is rewritten on every successful
            // lookup.
            pushFeaturesToSource(geoJsonSource)

            // remove maplibre layer
            if (!style.removeLayer(mapboxLayerId)) {
                // Reached when the style does not hold this layer; features were already removed
                // above.
                val error = "Unable to remove layer: $layerIdentifier"
                Plog.w(error)
                callback?.invoke(false, error)
                return
            }
            callback?.invoke(true, "Layer $layerIdentifier removed successfully")

        } catch (e: Exception) {
            // Errors from MapLibre are logged here and reported through the callback.
            Plog.e("Error while removing layer: " + e.localizedMessage)
            callback?.invoke(false, "Error while removing layer: " + e.localizedMessage)
        }

    }

    /**
     * Binds each given feature to the layer. An unknown feature is added. For a feature that is
     * already tracked, the stored instance is rebound and the passed object's other fields are not
     * copied. Example: a feature tracked under layer A and passed for layer B is moved to B and
     * pushed. Passing it for B again changes nothing, and the callback reports false with "No new
     * features added".
     */
    internal fun addFeatures(
        mapboxMap: MapLibreMap,
        features: List<Feature>,
        layerIdentifier: String,
        callback: ((success: Boolean, message: String) -> Unit)? = null
    ) {
        val style = mapboxMap.style ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            callback?.invoke(false, ErrorCause.NoMaplibreStyle.description)
            return
        }

        // Features store this internal id, not the caller's identifier, so removeLayer can match
        // them later.
        val mapboxLayerId = PTRMapLayer.getInternalIdentifier(layerIdentifier)

        // if layer that with given internal ID doesn't exist return
        style.getLayer(mapboxLayerId) ?: run {
            val message = "Layer with id $layerIdentifier does not exist"
            Plog.e(message)
            callback?.invoke(false, message)
            return
        }

        val geoJsonSource = style.getSource("source_custom_features_ptr") as GeoJsonSource? ?: run {
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            callback?.invoke(false, ErrorCause.NoSourceCustomFeatures.description)
            return
        }

        var shouldPushUpdatedFeatures = false

        for (feature in features) {
            // indexOf on a set walks it with equals and elementAt walks it again, so each lookup
            // is linear in the set size; the index stays valid because nothing changes the set in
            // between.
            val index = this.features.indexOf(feature)

            // no matching feature
            if (index < 0) {
                // The caller's object itself is changed here and stored, not a copy.
                feature.layerInternalIdentifier = mapboxLayerId
                this.features.add(feature)
                shouldPushUpdatedFeatures = true
            } else {
                val originalFeature = this.features.elementAt(index)
                // don't update the same features again
                if (originalFeature.layerInternalIdentifier != mapboxLayerId) {
                    originalFeature.layerInternalIdentifier = mapboxLayerId
                    shouldPushUpdatedFeatures = true
                }
            }
        }

        // push changes to the map
        if (shouldPushUpdatedFeatures) {
            pushFeaturesToSource(geoJsonSource)
            callback?.invoke(true, "Features added")
        } else {
            // False here only means nothing changed, so no push is made; it is not a lookup error.
            callback?.invoke(false, "No new features added")
        }
    }

    /**
     * Removes every tracked feature except those with typeCode "mark-my-car", then always pushes
     * the remaining set.
     */
    internal fun removeAllFeatures(mapboxMap: MapLibreMap, callback: ((success: Boolean, message: String) -> Unit)? = null) {
        val style = mapboxMap.style ?: run {
            callback?.invoke(false, ErrorCause.NoMaplibreStyle.description)
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoMaplibreStyle)
            return
        }
        val geoJsonSource = style.getSource("source_custom_features_ptr") as GeoJsonSource? ?: run {
            callback?.invoke(false, ErrorCause.NoSourceCustomFeatures.description)
            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.NoSourceCustomFeatures)
            return
        }

        // car features are kept
        features.removeAll { it.typeCode != "mark-my-car" }
        pushFeaturesToSource(geoJsonSource)
        callback?.invoke(true, "All features removed")
    }

    /**
     * Push the local Feature's to the given Style Source.
     * Filters out features that don't have maplibre feature.
     */
    private fun pushFeaturesToSource(geoJsonSource: GeoJsonSource) {
        // Features without a maplibreFeature stay tracked but are not drawn. setGeoJson replaces
        // the whole source contents, which is why each push sends the complete set.
        val list = features.mapNotNull { it.maplibreFeature }
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(list))
    }



    /**
     * Layer creation uses no instance state, so it lives here and any caller can use it without a
     * manager.
     */
    companion object {
        /**
         * Adds a layer backed by the shared source, refusing one whose internal id is already in
         * the style. Symbol layers first get an icon image registered under an identifier that
         * does not collide with the default selection icon. The layer is placed below belowLayerId
         * when given; otherwise it goes above the default selection layer, or on top when there is
         * none. updateLevel runs only after the layer is added.
         */
        fun addLayer(
            mapboxMap: MapLibreMap,
            level: Level?,
            layer: PTRMapLayer,
            belowLayerId: String?,
            callback: ((success: Boolean, message: String) -> Unit)? = null
        ) {

            val style = mapboxMap.style ?: run {
                val category = ErrorCategory.MaplibreFailure
                val cause = ErrorCause.NoMaplibreStyle
                Plog.e(category, cause)
                callback?.invoke(false, cause.description)
                return
            }

            // avoid duplication
            if (style.getLayer(layer.internalIdentifier) != null) {
                // A duplicate id is reported as failure rather than replacing the existing layer.
                val category = ErrorCategory.MaplibreFailure
                val cause = ErrorCause.LayerAlreadyExists
                Plog.e(category, cause)
                callback?.invoke(false, cause.description)
                return
            }

            // This path reports failure through the callback when the source is missing.
            val geoJsonSource = style.getSource("source_custom_features_ptr")  ?: run {
                val category = ErrorCategory.MaplibreFailure
                val cause = ErrorCause.NoSourceCustomFeatures
                Plog.w(category, cause)
                callback?.invoke(false, cause.description)
                return
            }

            // Only symbol layers carry icon images, so other layer types skip straight to
            // creation.
            if (layer is PTRMapSymbolLayer) {
                // new image identifier logic
                layer.iconImage?.let {

                    // If the layer reuses the default selection icon's id or has a blank one, a
                    // random UUID is used instead, so addImage does not overwrite the default
                    // selection image stored under that id.
                    val newIdentifier = layer.iconImageIdentifier
                    // selected feature icon identifier
                    val defaultLayerWithoutIdentifier = PTRMapFragment.getDefaultLayerForSelection()?.iconImage?.value as String?

                    // when selected icon image identifier is the same than default one (default is used)
                    if (newIdentifier == defaultLayerWithoutIdentifier || layer.iconImageIdentifier.isBlank()) {
                        // force to get new identifier
                        layer.iconImageIdentifier = UUID.randomUUID().toString()
                    }

                    // add new image to the map with identifier
                    style.addImage(layer.iconImageIdentifier, it)

                }.orElse {
                    // With no icon image, the layer points at the default selection icon's
                    // identifier, or at an empty string when there is no default layer.
                    resetIconImageIdentifier(layer)
                }

            }

            // getting maplibre layer
            val maplibreLayer = layer.getMapboxLayer(geoJsonSource)

            // adding layer to the map
            if (belowLayerId != null) {
                // The suffix is appended here before lookup, so callers pass belowLayerId without
                // it.
                style.addLayerBelow(maplibreLayer, belowLayerId + "_ptr")
            } else {
                // Keeps new layers above the default selection layer when one exists; otherwise
                // the layer goes on top of the style.
                PTRMapFragment.getDefaultLayerForSelection()?.let {
                    style.addLayerAbove(maplibreLayer, it.id)
                } ?: style.addLayer(maplibreLayer)
            }
            layer.updateLevel(level)
            callback?.invoke(true, "Layer ${layer.identifier} added successfully")
        }

        /**
         * Only called from the PTRMapSymbolLayer branch, where this cast holds.
         */
        private fun resetIconImageIdentifier(newLayer: PTRMapLayer) {
            //    selected icon will be used
            (newLayer as PTRMapSymbolLayer).iconImageIdentifier =
                PTRMapFragment.getDefaultLayerForSelection()?.iconImage?.value as String? ?: ""
        }
    }

}
