/*
 * Base for the SDK's map layer wrappers: it derives a per-session internal id for each layer,
 * holds the zoom, visibility and cached native layer state that subclasses use, and provides
 * helpers to read a native layer's source id and to tell SDK-made layers from others by their id
 * prefix.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.Level
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.Source

abstract class PTRMapLayer(open val identifier: String = UUID.randomUUID().toString()) {
    companion object {
        /**
         * Generated once when the companion object is initialized, so every internal id built
         * during this run shares the same prefix.
         */
        private val sessionId: String = UUID.randomUUID().toString()

        /**
         * For the identifier roads this gives sessionId_roads_ptr.
         */
        fun getInternalIdentifier(identifier: String) = "${sessionId}_${identifier}_ptr"

        internal fun getLayerSourceId(layer: Layer) =
            when (layer) {
                is SymbolLayer -> layer.sourceId
                is FillLayer -> layer.sourceId
                is FillExtrusionLayer -> layer.sourceId
                is CircleLayer -> layer.sourceId
                is LineLayer -> layer.sourceId
                is HeatmapLayer -> layer.sourceId
                else -> ""
            }

        // Check if the layer has been added by the SDK, instead of by the client
        internal fun isCustomDrawingLayer(layer: Layer): Boolean {
            return layer.id.startsWith(sessionId)
        }
    }

    /**
     * Lazy because subclasses override identifier; read during base construction it would not be
     * set yet, whereas here it is read on first use.
     */
    val internalIdentifier by lazy { (getInternalIdentifier(identifier)) }
    open var minZoom = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
    open var maxZoom = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
    var isVisible = true
    internal var mapboxLayer: Layer? = null

    internal fun updateLevel(level: Level?) {
        // Check if level and mapboxLayer are defined
        level ?: return
        val layer = mapboxLayer ?: return
        layer.updateLevel(level)
    }

    internal abstract fun getMapboxLayer(source: Source): Layer
}
