/*
 * Builds the analytics event for a directions-button tap from the object's id, serial and name.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *    This event is triggered when user taps on the directions button
 */
class MapTapDirectionsButtonTrackEvent(
    objectId: String?,
    originalSerial: String?,
    objectName: String
) : TrackEvent {

    override val name = "pointr_map_tap_directions.v1"
    /**
     * objectType and objectSubType are always "v". A null objectId or originalSerial is kept in
     * the map as a null value.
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
