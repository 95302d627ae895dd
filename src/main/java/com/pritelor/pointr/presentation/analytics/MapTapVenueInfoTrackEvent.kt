/*
 * Builds the analytics event for opening the map's venue info, with the object's id, serial and
 * name as properties.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *   Triggers when user opens the venue info of the map
 **/
class MapTapVenueInfoTrackEvent(
    objectId: String,
    originalSerial: String,
    objectName: String
) : TrackEvent {
    override val name =  "pointr_map_venue_info_open.v1"
    /**
     * All three inputs are non-null here, and objectType and objectSubType are always "v".
     */
    override val properties: Map<String, Any?> =
        mapOf(
            "objectId" to objectId,
            "originalSerial" to originalSerial,
            "objectType" to "v",
            "objectSubType" to "v",
            "objectName" to objectName
        )
}
