/*
 * Renders the channel row as a single tappable Row: an icon, a weighted column holding the title
 * and the current channel, and a trailing indicator. It holds no state. Choosing a channel happens
 * outside this composable, after onSelect receives the whole stream item.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.view.model.ChannelSelectorTheming
import com.pritelor.mediastream.feature.view.model.ChannelsSelectorSemantics
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * The channel (language) row of the details screen: its title, the selected channel of [stream],
 * and the indicator; a tap calls [onSelect] with the item, to choose another channel.
 */
@Composable
fun MediaStreamChannelSelector(
    stream: MediaStreamItem,
    theming: ChannelSelectorTheming,
    semantics: ChannelsSelectorSemantics,
    onSelect: (MediaStreamItem) -> Unit,
) {
    // clickable comes before padding, so the padded area is part of the tap target too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect(stream) }
            .padding(dimensionResource(R.dimen.media_stream_padding_large)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This icon is drawn only when theming.channelIcon is non-null.
        DrawableIcon(theming.channelIcon, dimensionResource(R.dimen.media_stream_details_icon_size))
        // weight(1f) takes the width between the two icons, which keeps the indicator at the end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimensionResource(R.dimen.media_stream_padding_medium))
        ) {
            Text(
                text = semantics.title,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_list_item_title_text_size),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
            )
            // This line falls back to semantics.description when no channel is selected. With
            // selectedChannel null it shows the description; with a channel titled "English" it
            // shows "English". One line with an ellipsis keeps a long title from making the row
            // taller.
            Text(
                text = stream.selectedChannel?.title ?: semantics.description,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_list_item_subtitle_text_size),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The trailing indicator is also left out when the theme gives no drawable.
        DrawableIcon(theming.selectIndicator, dimensionResource(R.dimen.media_stream_details_icon_size))
    }
}
