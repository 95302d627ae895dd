/*
 * Wraps a MapLibre FillExtrusionLayer so that its color, base, height and opacity can be set at
 * any time. Before the native layer is built, setters only store the value; afterwards they also
 * push it to the live layer. getMapboxLayer creates the layer once from the stored values and the
 * given source's id and reuses it afterwards.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.Source

class PTRMapFillExtrusionLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {
    var fillExtrusionColor = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionColor(value))
            field = value
        }
    /**
     * Base and height default to 0 and 2.5, so a layer built without changes extrudes from 0 up to
     * 2.5.
     */
    var fillExtrusionBase = 0.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionBase(value))
            field = value
        }
    var fillExtrusionHeight = 2.5F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionHeight(value))
            field = value
        }
    var fillExtrusionOpacity = 0.7F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillExtrusionOpacity(value))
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
     * A cached layer short-circuits here, keeping its original source id and ignoring the one
     * passed in.
     */
    override fun getMapboxLayer(source: Source): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        mapboxLayer = FillExtrusionLayer(internalIdentifier, source.id).withProperties(
            PropertyFactory.fillExtrusionColor(fillExtrusionColor),
            PropertyFactory.fillExtrusionBase(fillExtrusionBase),
            PropertyFactory.fillExtrusionHeight(fillExtrusionHeight),
            PropertyFactory.fillExtrusionOpacity(fillExtrusionOpacity)
        )
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)
        return mapboxLayer!!
    }
}
