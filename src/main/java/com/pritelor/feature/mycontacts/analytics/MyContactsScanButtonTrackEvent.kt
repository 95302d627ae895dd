package com.pritelor.feature.mycontacts.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The attendee tapped a Connect screen's scan button (and the camera may be used).
 */
class MyContactsScanButtonTrackEvent : TrackEvent {
    override val name = "connect_scan_badge_button.v1"
    override val properties: Map<String, Any?> = emptyMap()
}
