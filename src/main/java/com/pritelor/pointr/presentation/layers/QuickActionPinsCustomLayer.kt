/*
 * Builds one map symbol layer per subclass from config values and the bool, color and drawable
 * resources the subclass passes in. It also builds one point feature for each highlighted POI. The
 * attribute keys in the companion link the two parts: the layer's label reads the name attribute,
 * and the relatedPoi methods read the POI attributes back from a feature. Subclasses supply only
 * ids and resources.
 */
package com.pritelor.pointr.presentation.layers

import android.content.Context
import androidx.core.content.ContextCompat
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.map.models.PTRMapLayer
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.poi.models.Poi

/**
 * A quick-action highlight layer that draws one pin (icon, and the venue's name when the config
 * asks for labels; the label's anchor and whether it may be dropped come from the layer's bool
 * resources) at the POI of each highlighted venue. The pin's feature carries the POI's id,
 * external id and name, so a tap on the pin leads back to the POI.
 */
abstract class QuickActionPinsCustomLayer(
    context: Context,
    layerId: String,
    type: PointrMapHighlightType,
    private val config: PointrConfig,
    private val pinDrawableRes: Int,
    private val pinTextColorRes: Int,
    private val textAnchorCenterRes: Int,
    private val textOptionalRes: Int
) : PointrMapHighlightsCustomLayer(context, layerId, type) {

    /**
     * Keys written by createFeature and read by textField and the relatedPoi methods; renaming one
     * without the others leaves labels empty or makes taps return null.
     */
    companion object {
        const val ATTRIBUTE_NAME = "name"
        const val ATTRIBUTE_POI_ID = "poi_id"
        const val ATTRIBUTE_POI_EID = "poi_eid"
        const val ATTRIBUTE_POI_NAME = "poi_name"
    }

    /**
     * The image identifier is derived from layerId, so each subclass registers its own pin image,
     * for example "pointr_my_agenda_highlights_pin".
     */
    override fun createLayer(): PTRMapLayer = PTRMapSymbolLayer(layerId).apply {
        iconImage = ContextCompat.getDrawable(context, pinDrawableRes)
        iconImageIdentifier = "${layerId}_pin"
        // One config flag sets both overlap and placement, so pins get the same collision rule in
        // both directions.
        iconAllowOverlap = config.quickActionMapPinAllowOverlap()
        iconIgnorePlacement = config.quickActionMapPinAllowOverlap()
        // Anchoring the icon at its bottom puts the pin's tip on the POI location.
        iconAnchor = PTRMapSymbolLayer.PTRMapLayerItemAnchorType.bottom
        if (config.showQuickActionMapPinLabels()) {
            textField = ATTRIBUTE_NAME
            textColor = ContextCompat.getColor(context, pinTextColorRes)
            // A true resource centers the label on the point; false anchors it by its top edge.
            textAnchor = if (context.resources.getBoolean(textAnchorCenterRes)) {
                PTRMapSymbolLayer.PTRMapLayerItemAnchorType.center
            } else {
                PTRMapSymbolLayer.PTRMapLayerItemAnchorType.top
            }
            textAllowOverlap = config.quickActionMapPinTextOverlapsIcon()
            textOptional = context.resources.getBoolean(textOptionalRes)
        } else {
            // An empty textField means no label is drawn.
            textField = ""
        }
        // The pins show only within the configured zoom range.
        maxZoom = config.quickActionMapPinMaximumZoomLevel()
        minZoom = config.quickActionMapPinMinimumZoomLevel()
    }

    /**
     * The point comes from the POI's location, not from the venue's GPS fields. The label uses the
     * venue name and falls back to the POI name when the venue has none.
     */
    override fun createFeature(poi: Poi, venue: VenueDataUI): Feature =
        Feature(
            externalIdentifier = featureIdentifier(poi),
            geometry = GeoPoint(poi.location.lat, poi.location.lon),
            location = poi.location,
            attributes = mapOf(
                ATTRIBUTE_NAME to (venue.name ?: poi.name),
                ATTRIBUTE_POI_ID to poi.id,
                ATTRIBUTE_POI_EID to poi.eid,
                ATTRIBUTE_POI_NAME to poi.name
            )
        )

    /**
     * Null when the attribute is missing or is not a String.
     */
    override fun relatedPoiExternalIdentifier(feature: Feature): String? =
        feature.getAttribute(ATTRIBUTE_POI_EID) as? String

    override fun relatedPoiIdentifier(feature: Feature): String? =
        feature.getAttribute(ATTRIBUTE_POI_ID) as? String

    override fun relatedPoiName(feature: Feature): String? =
        feature.getAttribute(ATTRIBUTE_POI_NAME) as? String
}
