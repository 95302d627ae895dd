package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *     This event is triggered when user taps on the view details button
 */
class MapTapViewDetailsButtonTrackEvent(
    objectId: String,
    originalSerial: String,
    objectName: String
) : TrackEvent {
    /**
     * Same property layout as the venue info event; only the event name differs.
     */
    override val name =  "pointr_map_tap_view_details_button.v1"
    /**
     * objectType and objectSubType are fixed to "v" regardless of the tapped object.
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
