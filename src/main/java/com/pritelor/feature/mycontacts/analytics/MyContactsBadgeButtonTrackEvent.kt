package com.pritelor.feature.mycontacts.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The attendee tapped a Connect screen's display-badge button (to show their own badge).
 */
class MyContactsBadgeButtonTrackEvent : TrackEvent {
    override val name = "connect_display_badge_button.v1"
    override val properties: Map<String, Any?> = emptyMap()
}
