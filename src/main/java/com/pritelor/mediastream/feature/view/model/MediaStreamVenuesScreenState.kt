/*
 * Extends the shared screen state for the venue list screen. It adds venue list styling built from
 * the same theme colors, plus a handler that opens the item list for a chosen venue through the
 * inherited onNavigate.
 */
package com.pritelor.mediastream.feature.view.model

import android.net.Uri

import androidx.compose.ui.graphics.Color

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.selbero.azimov.pojo.Nav

class MediaStreamVenuesScreenState(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    onTrack: (TrackEvent) -> Unit,
) : MediaStreamScreenState(
    theme = theme,
    semantics = semantics,
    serviceProvider = serviceProvider,
    onTrack = onTrack,
) {
    var venueListTheming = VenueListTheming(
        backgroundColor = Color.parseIntColor(theme.listItemBackgroundColor),
        separatorColor = Color.parseIntColor(theme.listItemSeparatorColor),
        textColor = Color.parseIntColor(theme.listItemTextColor),
        rightIndicator = theme.rightIndicatorImage,
        placeholderImage = theme.listItemPlaceholderImage,
        messageTextColor = Color.parseIntColor(theme.listItemTextColor),
    )

    /**
     * An overload, not an override, because the base onSelectItem takes a MediaStreamItem. The
     * venue id is added as an encoded query parameter, so id 12 yields
     * /mediastream_items?venue_id=12.
     */
    fun onSelectItem(item: MediaStreamVenue) {
        onNavigate(
            Nav(Uri.Builder()
                .path("/mediastream_items")
                .appendQueryParameter("venue_id", item.id)
                .build())
        )
    }
}
