/*
 * Base for one custom map overlay. It builds its layer through createLayer, hands that layer to
 * the widget fragment's map fragment, and tracks visibility and the last level index shown. attach
 * stores the fragment and adds the layer right away. setVisible calls refresh, which replays show
 * with the last level index, and show adds the layer only while visible and not yet added.
 * Subclasses supply the layer and the links between its features and POIs.
 */
package com.pritelor.pointr.presentation.layers

import android.content.Context
import com.brabevel.core.geojson.Feature
import com.brabevel.core.map.models.PTRMapLayer
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi

abstract class PointrMapCustomLayer(
    val context: Context,
    val layerId: String
) {

    var mapWidgetFragment: PTRMapWidgetFragment? = null

    var mapLayer: PTRMapLayer? = null

    /**
     * The layer is added beneath the map layer with this name.
     */
    val insertBelowLayerName: String? = "symbol_annotations"

    private var visibleState: Boolean = false
    private var layerAttached: Boolean = false
    /**
     * Stays null until the first show, so refresh does nothing before a level has been shown.
     */
    private var currentLevelIndex: Int? = null

    open fun attach(mapWidgetFragment: PTRMapWidgetFragment) {
        this.mapWidgetFragment = mapWidgetFragment
        this.mapLayer = createLayer()
        // Cleared so that attachLayer adds the newly created layer even if an earlier one was
        // already added.
        this.layerAttached = false
        attachLayer()
    }

    fun isVisible(): Boolean = visibleState

    fun setVisible(value: Boolean) {
        visibleState = value
        refresh()
    }

    open fun show(levelIndex: Int) {
        currentLevelIndex = levelIndex
        if (isVisible()) {
            attachLayer()
        }
    }

    open fun refresh() {
        currentLevelIndex?.also { show(it) }
    }

    open fun attachLayer() {
        // Keeps the same layer from being added twice. If no map fragment is available yet, the
        // flag stays false and a later show retries.
        if (!layerAttached) {
            if (mapLayer == null) {
                mapLayer = createLayer()
            }

            if (mapLayer == null) {
                Plog.d("expecting layer to be created.")
            }

            mapLayer?.also { layer ->
                mapWidgetFragment?.mapFragment?.also {
                    // The SDK queues the layer until the map's style is loaded and reports no
                    // outcome, so the layer counts as attached once it is handed over.
                    it.addLayer(
                        layer = layer,
                        belowLayerId = insertBelowLayerName
                    )
                    layerAttached = true
                }
            }
        }
    }

    abstract fun createLayer(): PTRMapLayer

    abstract fun relatedPoiExternalIdentifier(feature: Feature): String?
    abstract fun relatedPoiIdentifier(feature: Feature): String?
    abstract fun relatedPoiName(feature: Feature): String?
    abstract fun relatedFeature(poi: Poi): Feature?
}
