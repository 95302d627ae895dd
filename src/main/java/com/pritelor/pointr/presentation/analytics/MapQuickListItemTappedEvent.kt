/*
 * Builds the analytics event for a quick-list item tap, combining the tapped object's fields with
 * its POI's name and ids into one property map.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *      Tracked when an item of the quick list is tapped.
 **/
class MapQuickListItemTappedEvent(
    objectName: String,
    objectId: String,
    objectType: String,
    objectSubType: String,
    originalSerial: String,
    poiName: String,
    poiId: String,
    poiExternalId: String,
): TrackEvent {
    override val name: String
        get() = "pointr_list_item_tapped.v1"
    /**
     * POI values go under the keys "name", "id" and "external_id", while the object values use
     * camelCase keys.
     */
    override val properties =
        mapOf("objectName" to objectName,
            "objectId" to objectId,
            "objectType" to objectType,
            "objectSubType" to objectSubType,
            "originalSerial" to originalSerial,
            "name" to poiName,
            "id" to poiId,
            "external_id" to poiExternalId
        )
}
