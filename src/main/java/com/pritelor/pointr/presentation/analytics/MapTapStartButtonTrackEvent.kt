/*
 * Builds the analytics event for a start-button tap, carrying the object's identity along with
 * pointrId and the chosen mode.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *      Triggered when user taps on the start button
*/
class MapTapStartButtonTrackEvent(
    objectId: String?,
    originalSerial: String?,
    objectName: String,
    pointrId: String,
    mode: String
) : TrackEvent {
    override val name =  "pointr_map_tap_start.v1"
    /**
     * objectType and objectSubType are always "v". pointrId and mode are passed through unchanged,
     * and objectId and originalSerial may be null.
     */
    override val properties: Map<String, Any?> =
        mapOf(
            "objectId" to objectId,
            "originalSerial" to originalSerial,
            "objectType" to "v",
            "objectSubType" to "v",
            "objectName" to objectName,
            "pointrId" to pointrId,
            "mode" to mode
        )
}
