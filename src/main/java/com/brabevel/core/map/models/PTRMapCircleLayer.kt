/*
 * Describes a circle layer whose style values can be set before or after a MapLibre CircleLayer
 * exists. Each setter pushes its value to the live layer when one has been built and then stores
 * it, so values set earlier are only cached. getMapboxLayer builds the layer once from the cached
 * values and the source id, then returns that same instance on later calls.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.Source

class PTRMapCircleLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {
    /**
     * Every setter here follows one pattern: while mapboxLayer is still null the safe call skips
     * the native update and only the field changes, and the later getMapboxLayer call applies the
     * stored value.
     */
    var circleColor = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleColor(value))
            field = value
        }
    var circleOpacity = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleOpacity(value))
            field = value
        }
    var circleRadius = 2.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleRadius(value))
            field = value
        }
    var circleStrokeColor = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeColor(value))
            field = value
        }
    var circleStrokeOpacity = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeOpacity(value))
            field = value
        }
    var circleStrokeWidth = 0.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.circleStrokeWidth(value))
            field = value
        }
    override var maxZoom = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMaxZoom(value)
            field = value
        }
    override var minZoom = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            mapboxLayer?.setMinZoom(value)
            field = value
        }

    /**
     * Once built, the layer is returned unchanged, so a different source passed later has no
     * effect; for example, a first call with source A ties the layer to A's id for good.
     */
    override fun getMapboxLayer(source: Source): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        mapboxLayer = CircleLayer(internalIdentifier, source.id).withProperties(
            PropertyFactory.circleColor(circleColor),
            PropertyFactory.circleOpacity(circleOpacity),
            PropertyFactory.circleRadius(circleRadius),
            PropertyFactory.circleStrokeColor(circleStrokeColor),
            PropertyFactory.circleStrokeOpacity(circleStrokeOpacity),
            PropertyFactory.circleStrokeWidth(circleStrokeWidth),
        )
        // Zoom bounds go through Layer setters rather than PropertyFactory, applying the cached
        // minZoom and maxZoom to the new layer.
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)
        return mapboxLayer!!
    }
}
