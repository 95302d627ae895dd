package com.pritelor.feature.scanner.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A contact request sent by scanning another attendee's badge.
 */
class ContactRequestActionTrackEvent(
    badgeId: String,
    connectedBadgeId: String
) : TrackEvent {
    override val name = "connect_contact_request.v1"
    override val properties: Map<String, Any?> =
        mapOf(
            "badge_id" to badgeId,
            "connected_badge_id" to connectedBadgeId
        )
}
