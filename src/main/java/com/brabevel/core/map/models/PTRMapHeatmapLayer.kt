/*
 * Configures a MapLibre HeatmapLayer through color, opacity, radius, weight and intensity
 * properties plus a zoom range. Each setter forwards a new value to the native layer if it already
 * exists and always records it, so setting before or after the build yields the same final values.
 * getMapboxLayer builds the native layer on the first call and hands back the same one afterwards.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.Source

class PTRMapHeatmapLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {
    /**
     * Unlike the other layer types here, the default color is red rather than blue.
     */
    var heatmapColor = Color.RED
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapColor(value))
            field = value
        }
    var heatmapOpacity = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapOpacity(value))
            field = value
        }
    var heatmapRadius = 2.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapRadius(value))
            field = value
        }
    var heatmapWeight = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapWeight(value))
            field = value
        }
    var heatmapIntensity = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.heatmapIntensity(value))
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
     * The source is read only on the first call, for its id; the result is stored in mapboxLayer
     * so the setters can reach it.
     */
    override fun getMapboxLayer(source: Source): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        mapboxLayer = HeatmapLayer(internalIdentifier, source.id).withProperties(
            PropertyFactory.heatmapColor(heatmapColor),
            PropertyFactory.heatmapOpacity(heatmapOpacity),
            PropertyFactory.heatmapRadius(heatmapRadius),
            PropertyFactory.heatmapWeight(heatmapWeight),
            PropertyFactory.heatmapIntensity(heatmapIntensity),
        )
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)
        return mapboxLayer!!
    }
}
