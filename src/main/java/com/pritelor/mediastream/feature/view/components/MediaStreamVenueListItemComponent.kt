/*
 * Draws one tappable venue row, and also defines DrawableIcon, the helper the captions, channel
 * and header components use for optional theme drawables. The row is stateless. A tap hands the
 * venue to onClick, and the caller decides what selecting it does.
 */
package com.pritelor.mediastream.feature.view.components

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.view.model.VenueListTheming
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/** One row of the venue list: thumbnail, title and subtitle, and the right indicator; a tap selects the venue. */
@Composable
fun MediaStreamVenueListItemComponent(
    theming: VenueListTheming,
    venue: MediaStreamVenue,
    onClick: (MediaStreamVenue) -> Unit,
) {
    // The modifier order is background, then clickable, then padding. That way both the colour and
    // the tap target cover the padded area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(theming.backgroundColor)
            .clickable { onClick(venue) }
            .padding(
                horizontal = dimensionResource(R.dimen.media_stream_list_item_horizontal_padding),
                vertical = dimensionResource(R.dimen.media_stream_list_item_vertical_padding)
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail has the same fixed size as in the venue header, so rows and header line
        // up.
        MediaStreamThumbnailImage(
            modifier = Modifier.size(dimensionResource(R.dimen.media_stream_thumbnail_size)),
            imageUrl = venue.imageUrl,
            placeholder = theming.placeholderImage
        )
        // weight(1f) gives the text column the width between the thumbnail and the right
        // indicator.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimensionResource(R.dimen.media_stream_padding_medium))
        ) {
            // The title may take up to two lines and ends with an ellipsis if it is longer.
            Text(
                text = venue.title,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_list_item_title_text_size),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // An empty subtitle is skipped rather than drawn. The title is then centred vertically
            // on its own instead of sitting above a blank line.
            if (venue.subtitle.isNotEmpty()) {
                // The subtitle is limited to one line so that every row with a subtitle keeps a
                // steady height.
                Text(
                    text = venue.subtitle,
                    color = theming.textColor,
                    fontSize = fontDimensionResource(R.dimen.media_stream_list_item_subtitle_text_size),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // The right indicator is left out when the theme gives none.
        DrawableIcon(theming.rightIndicator, dimensionResource(R.dimen.media_stream_details_icon_size))
    }
}

/** A drawable from the theme at the given size; nothing when the theme has none. */
@Composable
internal fun DrawableIcon(drawable: Drawable?, size: androidx.compose.ui.unit.Dp, modifier: Modifier = Modifier) {
    // A null drawable returns before anything is composed, so callers can pass optional theme
    // drawables without checking them first.
    drawable ?: return
    // Coil loads the Drawable through an ImageRequest. A null contentDescription marks it as
    // decorative for accessibility. ContentScale.Fit scales it inside the square size without
    // cropping.
    Image(
        painter = rememberAsyncImagePainter(ImageRequest.Builder(LocalContext.current).data(drawable).build()),
        contentDescription = null,
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}
