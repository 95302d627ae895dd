/*
 * Holds fill color, opacity and outline color for a MapLibre FillLayer and keeps a live layer in
 * step with them. Setters update the native layer only once getMapboxLayer has built it; before
 * that they just record values for the build.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import com.brabevel.core.map.views.PTRMapFragment
import java.util.UUID
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.Source

class PTRMapFillLayer(override val identifier: String = UUID.randomUUID().toString()) :
    PTRMapLayer(identifier) {
    var fillColor = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillColor(value))
            field = value
        }
    /**
     * Named opacity but mapped to the fillOpacity paint property, both here and in getMapboxLayer.
     */
    var opacity = 1.0F
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillOpacity(value))
            field = value
        }
    var fillOutlineColor = Color.BLUE
        set(value) {
            mapboxLayer?.setProperties(PropertyFactory.fillOutlineColor(value))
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
     * Builds the FillLayer on the first call with the internal id and source id, then applies the
     * cached zoom range; later calls return the same object.
     */
    override fun getMapboxLayer(source: Source): Layer {
        if (mapboxLayer != null) {
            return mapboxLayer!!
        }
        mapboxLayer = FillLayer(internalIdentifier, source.id).withProperties(
            PropertyFactory.fillColor(fillColor),
            PropertyFactory.fillOpacity(opacity),
            PropertyFactory.fillOutlineColor(fillOutlineColor)
        )
        mapboxLayer?.setMaxZoom(maxZoom)
        mapboxLayer?.setMinZoom(minZoom)

        return mapboxLayer!!
    }
}
