/*
 * Shows a header and a selectable list of a stream item's channels, one row per channel with a
 * radio button and its title, with dividers between rows. Tapping a row or its radio button passes
 * the owning item and the tapped channel to onClickItem. The list keeps no selection state of its
 * own: each row reads its channel's selected flag, so the caller must supply an updated model to
 * change the selection. Colors come from theming and the header text from semantics.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Divider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.view.model.ChannelListSemantics
import com.pritelor.mediastream.feature.view.model.ListTheming
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * The header Text and the LazyColumn are emitted as siblings with no wrapping layout, so the
 * caller's parent decides how they are arranged. The modifier parameter applies only to the list.
 */
@Composable
fun MediaStreamChannelList(
    model: MediaStreamItem,
    theming: ListTheming,
    semantics: ChannelListSemantics,
    onClickItem: (MediaStreamItem, MediaStreamChannel) -> Unit,
    modifier: Modifier = Modifier
) {
    // The header does not use modifier or any insets, only the small padding dimension.
    Text(
        modifier = Modifier.padding(dimensionResource(id = R.dimen.media_stream_padding_small)),
        text = semantics.title,
        color = theming.textColor,
        fontSize = fontDimensionResource(R.dimen.media_stream_header_title_text_size),
        fontWeight = FontWeight.Bold,
        fontFamily = boldFontFamily,
        textAlign = TextAlign.Start
    )

    // Insets cover the horizontal and bottom system bars but not the top one.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
    ) {
        // Rows are keyed by channel id, so ids must be unique within model.channels, because
        // LazyColumn throws on duplicate keys. Keys also let Compose keep each row's state when
        // channels move.
        itemsIndexed(items = model.channels, key = { _, item -> item.id }) { index, item ->
            Box(modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = true, onClick = { onClickItem(model, item) })
            ) {
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Because size comes before padding, the radio button gets the 32dp width
                    // minus the small padding on each side.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .padding(horizontal = dimensionResource(id = R.dimen.media_stream_padding_small)),
                    ) {
                        // Both states use the same color, so selection is shown only by the filled
                        // dot.
                        RadioButton(
                            selected = item.selected, onClick = { onClickItem(model, item) },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = theming.textColor,
                                unselectedColor = theming.textColor
                            )
                        )
                    }
                    // Long titles are cut to a single line that ends with an ellipsis.
                    Text(
                        text = item.title,
                        modifier = Modifier
                            .padding(vertical = dimensionResource(id = R.dimen.media_stream_padding_extra_small)),
                        color = theming.textColor,
                        fontSize = fontDimensionResource(R.dimen.media_stream_list_item_title_text_size),
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // Dividers go only between rows. For example, with three channels lastIndex is 2, so
            // dividers follow rows 0 and 1. An empty channel list shows only the header.
            if (index < model.channels.lastIndex) {
                Divider(
                    thickness = dimensionResource(id = R.dimen.media_stream_list_item_separator_size),
                    color = theming.separatorColor
                )
            }
        }
    }
}
