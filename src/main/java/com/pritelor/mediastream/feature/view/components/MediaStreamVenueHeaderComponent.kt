/*
 * Draws the venue header as a Column filled with the theme background: a row with the thumbnail,
 * the title and an optional change action, then a divider underneath. The component is stateless,
 * and changeVisible alone decides whether the action exists. The only tap target is that action,
 * not the header as a whole.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.view.model.VenueHeaderSemantics
import com.pritelor.mediastream.feature.view.model.VenueHeaderTheming
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * The venue above the mix list: its thumbnail and title, and, when [changeVisible], the action to
 * change the venue, which calls [onClick] with the venue.
 */
@Composable
fun MediaStreamVenueHeaderComponent(
    theming: VenueHeaderTheming,
    semantics: VenueHeaderSemantics,
    venue: MediaStreamVenue,
    changeVisible: Boolean,
    onClick: (MediaStreamVenue) -> Unit,
) {
    // The background is applied to the outer column, so it covers the row's padding and the area
    // behind the divider.
    Column(modifier = Modifier.fillMaxWidth().background(theming.backgroundColor)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.media_stream_padding_large)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The thumbnail gets a fixed square size from resources; imageUrl and the theme's
            // placeholder are passed on unchanged.
            MediaStreamThumbnailImage(
                modifier = Modifier.size(dimensionResource(R.dimen.media_stream_thumbnail_size)),
                imageUrl = venue.imageUrl,
                placeholder = theming.placeholderImage
            )
            // weight(1f) lets the title take the width left between the thumbnail and the action,
            // with up to two lines before the ellipsis. A long venue name therefore cannot push
            // the action off the screen.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = dimensionResource(R.dimen.media_stream_padding_medium)),
                text = venue.title,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_header_title_text_size),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // When changeVisible is false, the action is not composed at all, and the weighted
            // title takes the freed width.
            if (changeVisible) {
                // Only this inner row is clickable, so the action text and its indicator together
                // form the tap target. The row adds no padding, so the target is exactly their
                // size.
                Row(
                    modifier = Modifier.clickable { onClick(venue) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The action text uses the subtitle size in the theme's action colour, which
                    // sets it apart from the title.
                    Text(
                        text = semantics.actionText,
                        color = theming.actionColor,
                        fontSize = fontDimensionResource(R.dimen.media_stream_list_item_subtitle_text_size),
                    )
                    // The indicator is left out when theming.actionIndicator is null, and the text
                    // then stands alone.
                    DrawableIcon(theming.actionIndicator, dimensionResource(R.dimen.media_stream_details_icon_size))
                }
            }
        }
        // The full-width divider sits below the row; its thickness comes from resources and its
        // colour from the theme.
        HorizontalDivider(
            thickness = dimensionResource(R.dimen.media_stream_list_item_separator_size),
            color = theming.separatorColor
        )
    }
}
