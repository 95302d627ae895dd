/*
 * Lays out media stream items as a lazily composed vertical list, handing each row the shared
 * theming, player semantics and both click callbacks, with themed dividers between rows.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.view.model.ListTheming
import com.pritelor.mediastream.feature.view.model.PlayerSemantics

@Composable
internal fun MediaStreamListComponent(
    theming: ListTheming,
    playerSemantics: PlayerSemantics,
    listItems: List<MediaStreamItem>,
    onClickItem: (MediaStreamItem) -> Unit,
    onClickPlayer: (MediaStreamItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the side and bottom system-bar insets pad the list; the top inset is not applied here.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(
                WindowInsets.systemBars.only(
                    WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom
                )
            ),
    ) {
        // Keying by id lets Compose keep each row's state when items move, and two items with the
        // same id make the lazy list throw.
        itemsIndexed(listItems, { _, item -> item.id }) { index, item ->
            MediaStreamListItemComponent(theming, playerSemantics, item, onClickItem, onClickPlayer)

            // Dividers go only between rows: three items get two, and an empty or single-item list
            // gets none.
            if (index < listItems.lastIndex) {
                HorizontalDivider(
                    thickness = dimensionResource(R.dimen.media_stream_list_item_separator_size),
                    color = theming.separatorColor,
                )
            }
        }
    }
}
