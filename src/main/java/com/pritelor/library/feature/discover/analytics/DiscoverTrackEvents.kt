package com.pritelor.library.feature.discover.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A Discover sequence was shown: its id and name.
 */
class DiscoverTrackEvent(sequenceId: String, sequenceName: String) : TrackEvent {
    override val name: String = "discover_view.v1"
    override val properties: Map<String, Any?> = mapOf("sequenceId" to sequenceId, "sequenceName" to sequenceName)
}
