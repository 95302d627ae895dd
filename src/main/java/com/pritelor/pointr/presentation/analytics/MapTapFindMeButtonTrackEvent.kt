package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 *      Triggered when user taps on the find me button of the map
 */
class MapTapFindMeButtonTrackEvent : TrackEvent {

    override val name = "pointr_map_tap_find_me.v1"

    /**
     * The tap carries no object; the event name alone tells it apart.
     */
    override val properties: Map<String, Any?> = emptyMap()
}
