/*
 * Track event named mediastream_stop.v1 that uses the same property keys as the play event, id,
 * venue and title.
 */
package com.pritelor.mediastream.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent

class MediaStreamItemStopTrackEvent(
    id: String,
    venueTitle: String,
    mediaItemTitle: String
) : TrackEvent {
    override val name: String = "mediastream_stop.v1"
    override val properties: Map<String, String> = mapOf(
        "id" to id,
        "venue" to venueTitle,
        "title" to mediaItemTitle
    )
}
