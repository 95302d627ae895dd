/*
 * Turns a media stream item and its optional venue into an analytics track event chosen from the
 * item's current player status. The public function unwraps the nullable inputs, and the private
 * overload maps the status to a play event, a stop event or no event.
 */
package com.pritelor.mediastream.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue

class AnalyticsBuilder {

    companion object {
        fun buildTrackEvent(
            venue: MediaStreamVenue?,
            item: MediaStreamItem?
        ): TrackEvent? {
            // A null item yields no event. A null venue still yields an event, with an empty venue
            // title.
            return if (item != null) {
                buildTrackEvent(
                    id = item.id,
                    venueTitle = venue?.title ?: "",
                    mediaItemTitle = item.title,
                    status = item.status
                )
            } else {
                null
            }
        }

        private fun buildTrackEvent(
            id: String,
            venueTitle: String,
            mediaItemTitle: String,
            status: MediaStreamPlayerStatus
        ): TrackEvent? = when (status) {
            // NONE or PAUSED gives a play event and PLAYING gives a stop event. Any other status
            // returns null, so callers must handle receiving no event.
            MediaStreamPlayerStatus.NONE,
            MediaStreamPlayerStatus.PAUSED ->
                MediaStreamItemPlayTrackEvent(
                    id = id,
                    venueTitle = venueTitle,
                    mediaItemTitle = mediaItemTitle
                )
            MediaStreamPlayerStatus.PLAYING ->
                MediaStreamItemStopTrackEvent(
                    id = id,
                    venueTitle = venueTitle,
                    mediaItemTitle = mediaItemTitle
                )
            else -> null
        }
    }
}
