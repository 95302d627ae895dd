package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *     Triggered when user toggles one of the secondary quick action buttons.
 *      Name property corresponds to secondary quick action button Name
 *      Id property corresponds to secondary quick action button Id
 *      Enabled - is a Boolean that represents the value.
 **/
class MapToggleSecondaryQuickActionTrackEvent(
    nameToTrack: String,
    id: String,
    enabled : Boolean) : TrackEvent {
    /**
     * Separate event name from the primary quick action toggle, so both can be counted apart.
     */
    override val name = "pointr_secondary_quick_action_toggle.v1"
    /**
     * Name and id are passed straight from the caller, with no mapping as done for the primary
     * toggle.
     */
    override val properties: Map<String, Any?> =
        mapOf("name" to nameToTrack,
            "id" to id,
            "enabled" to enabled)
}
