/*
 * Keeps a set of highlight items on one custom layer, with one map feature per item keyed by its
 * venue's originalSerial. Only items whose POI lies on the current level are shown. update
 * compares the incoming items with the stored models, removes the features of dropped items from
 * the map, adds models for new items and then calls refresh. show, reached through refresh or
 * called directly, compares each model's POI level with the shown level and sends the map only the
 * features whose state changes.
 */
package com.pritelor.pointr.presentation.layers

import android.content.Context
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.brabevel.core.geojson.Feature
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi

abstract class PointrMapHighlightsCustomLayer(
    context: Context,
    layerId: String,
    val type: PointrMapHighlightType
) : PointrMapCustomLayer(
    context = context,
    layerId = layerId
) {

    /**
     * visible records whether mapFeature is currently added to the map, so that show sends only
     * changes.
     */
    class HighlightModel(
        val id: String,
        val data: PointrMapHighlightsUI.HighlightItem,
        val mapFeature: Feature,
        var visible: Boolean = false
    )

    private val highlights = mutableMapOf<String, HighlightModel>()

    override fun attach(mapWidgetFragment: PTRMapWidgetFragment) {
        super.attach(mapWidgetFragment)
        /**
         * Cleared after the new layer is built, so models from a previous map are not taken as
         * already shown.
         */
        highlights.clear()
    }

    open fun removeAll() {
        update(items = emptyList())
    }

    open fun update(items: List<PointrMapHighlightsUI.HighlightItem>) {
        val existingIds = highlights.keys.toSet()
        // Only items with a non-empty id and a POI count. For example, stored {A, B} and items [A,
        // C] give updatedIds {A, C} and removedIds {B}.
        val updatedIds = items
            .mapNotNull { model ->
                val id = model.highlightId()
                if (id.isNullOrEmpty() || model.poi == null) {
                    null
                } else {
                    model
                }
            }
            .mapNotNull { it.highlightId() }
            .toSet()
        val removedIds = existingIds.subtract(updatedIds)

        if (removedIds.isNotEmpty()) {
            // Each dropped model is taken out of the stored models, and its feature is collected
            // for a single removeFeatures call.
            val features = removedIds.mapNotNull {
                val model = highlights[it]
                highlights.remove(it)
                model?.let { it.mapFeature }
            }
            mapWidgetFragment?.mapFragment?.also {
                it.removeFeatures(
                    features = features
                )
            }
        }
        if (updatedIds.isNotEmpty()) {
            val models = items.mapNotNull { model ->
                val id = model.highlightId()
                if (id != null) {
                    // An existing model is reused, so its visible flag is kept and show does not
                    // add its feature again. For a new id that appears twice, the model built for
                    // the last item is the one stored.
                    highlights[id] ?: model.toHighlightModel()
                } else {
                    null
                }
            }
            models.forEach {
                highlights[it.id] = it
            }
        }
        // Applies the new set at the last shown level. Before any show, this does nothing.
        refresh()
    }

    override fun show(levelIndex: Int) {
        super.show(levelIndex)
        val visibleFeatures = mutableListOf<Feature>()
        val hiddenFeatures = mutableListOf<Feature>()

        if (isVisible()) {
            // Example: at level 2, a visible model whose POI is on level 1 has its feature
            // removed, and a hidden model on level 2 has its feature added.
            highlights.values.forEach { model ->
                if (model.data.poi?.level?.index == levelIndex) {
                    // show
                    if (!model.visible) {
                        visibleFeatures.add(model.mapFeature)
                        model.visible = true
                    }
                } else {
                    // hide
                    if (model.visible) {
                        hiddenFeatures.add(model.mapFeature)
                        model.visible = false
                    }
                }
            }
        } else {
            // hide all
            highlights.values.forEach { model ->
                if (model.visible) {
                    hiddenFeatures.add(model.mapFeature)
                    model.visible = false
                }
            }
        }

        mapLayer?.also { mapLayer ->
            mapWidgetFragment?.also { mapWidgetFragment ->
                if (hiddenFeatures.isNotEmpty()) {
                    mapWidgetFragment.mapFragment?.removeFeatures(
                        features = hiddenFeatures
                    )
                }

                if (visibleFeatures.isNotEmpty()) {
                    mapWidgetFragment.mapFragment?.addFeatures(
                        features = visibleFeatures,
                        layerIdentifier = mapLayer.identifier
                    )
                }
            }
        }
    }

    /**
     * An item whose result is null or empty is kept out of the stored models by update.
     */
    fun PointrMapHighlightsUI.HighlightItem.highlightId(): String? {
        return venue.originalSerial
    }

    private fun PointrMapHighlightsUI.HighlightItem.toHighlightModel(): HighlightModel? {
        val id = highlightId()
        return poi?.let { poi ->
            if (!id.isNullOrEmpty())
                HighlightModel(
                    id = id,
                    data = this,
                    mapFeature = createFeature(poi, venue),
                    visible = false
                )
            else null
        }
    }

    abstract fun createFeature(
        poi: Poi,
        venue: VenueDataUI
    ): Feature

    /**
     * For example, layerId "shops" and POI identifier "42" give "feature_shops_42".
     */
    open fun featureIdentifier(poi: Poi): String {
        return "feature_${layerId}_${poi.identifier}"
    }

    /**
     * Only features currently on the map are matched, by comparing relatedPoiIdentifier of each
     * feature with poi.id. The first match wins.
     */
    override fun relatedFeature(poi: Poi): Feature? {
        return highlights.values.firstOrNull { model ->
            model.visible && relatedPoiIdentifier(model.mapFeature) == poi.id
        }?.mapFeature
    }
}
