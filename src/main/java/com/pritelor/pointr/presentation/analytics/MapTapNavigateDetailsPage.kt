/*
 * Builds the analytics event for a tap on the navigate-details-page button, with the object's id,
 * serial and name as properties.
 */
package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *   Event triggered on tapping the navigation details page button
 */
class MapTapNavigateDetailsPage(
     objectId: String?,
     originalSerial: String?,
     objectName: String
) : TrackEvent {
    override val name =  "pointr_map_tap_navigate_details_page.v1"
    /**
     * This map has no objectSubType key, and objectType is always "v".
     */
    override val properties: Map<String, Any?> =
        mapOf(
            "objectId" to objectId,
            "originalSerial" to originalSerial,
            "objectType" to "v",
            "objectName" to objectName
        )
}
