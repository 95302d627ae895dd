/*
 * Track event named mediastream_play.v1 that carries the item id, venue title and item title under
 * the keys id, venue and title.
 */
package com.pritelor.mediastream.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent

class MediaStreamItemPlayTrackEvent(
    id: String,
    venueTitle: String,
    mediaItemTitle: String
) : TrackEvent {
    override val name: String = "mediastream_play.v1"
    override val properties: Map<String, String> = mapOf(
        "id" to id,
        "venue" to venueTitle,
        "title" to mediaItemTitle
    )
}
