/*
 * Keeps the zoom range and line paint settings of a line style layer in fields, and builds the
 * MapLibre LineLayer from them on demand. Before the layer exists, setters only store values, and
 * the build step applies them. After that, each setter also pushes its value to the live layer.
 * getMapboxLayer creates the layer once, bound to the given source's id, and then reuses it.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.Source

class PTRMapLineLayer(override val identifier: String = UUID.randomUUID().toString()) : PTRMapLayer(identifier) {

    /**
     * Each setter updates the live layer (a no-op while it is null) and then stores the value, so
     * the field keeps the value for a later build.
     */
    override var maxZoom: Float = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMaxZoom(value)
            field = value
        }

    override var minZoom: Float = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMinZoom(value)
            field = value
        }

    var lineColor: Int = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineColor(value))
            field = value
        }
    var lineOffset: Float = 0f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineOffset(value))
            field = value
        }
    var lineOpacity: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineOpacity(value))
            field = value
        }
    var lineWidth: Float = 1f
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.lineWidth(value))
            field = value
        }


    override fun getMapboxLayer(source: Source): Layer {

        // The cached layer is returned whatever source is passed, so it stays bound to the id of
        // the first source.
        val existing = mapboxLayer
        if (existing != null) return existing

        mapboxLayer = LineLayer(internalIdentifier, source.id).withProperties(
            PropertyFactory.lineColor(lineColor),
            PropertyFactory.lineOffset(lineOffset),
            PropertyFactory.lineOpacity(lineOpacity),
            PropertyFactory.lineWidth(lineWidth)
        )

        // Zoom limits are not part of withProperties, so they are applied separately from the
        // stored fields.
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)

        return mapboxLayer!!
    }
}
