/*
 * Builds the analytics event for a POI tap, taking the name and ids from a Poi when one is given.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.brabevel.core.poi.models.Poi

/**
 *   POI tapped
 **/
class MapTapPOITrackEvent(
    poi: Poi?,
    name : String? = null,
    poiId: String? = null,
    poiExternalId: String? = null,
    isCustom: Boolean
) : TrackEvent {
    override val name = "pointr_poi_tapped.v1"
    /**
     * For each key the Poi's field is used first, and the explicit argument only when poi or that
     * field is null. Example: poi null, name "Cafe" gives "name" to "Cafe".
     */
    override val properties: Map<String, Any?> =
        mapOf(
            "name" to (poi?.title ?: name),
            "id" to (poi?.id ?: poiId),
            "external_id" to (poi?.eid ?: poiExternalId),
            "custom_drawing" to isCustom
        )
}
