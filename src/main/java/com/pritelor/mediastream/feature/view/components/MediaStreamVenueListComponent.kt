/*
 * Shows a scrollable, full-width list of venues, each row drawn by
 * MediaStreamVenueListItemComponent with the shared theming and click callback and separated by
 * themed dividers. Padding keeps rows clear of side and bottom system bars, leaving the top to the
 * caller.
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
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.view.model.VenueListTheming

@Composable
fun MediaStreamVenueListComponent(
    theming: VenueListTheming,
    listItems: List<MediaStreamVenue>,
    onClickItem: (MediaStreamVenue) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
    ) {
        // Keying by id keeps each row's state with its venue when the list changes; ids must be
        // unique, since LazyColumn rejects duplicate keys.
        itemsIndexed(listItems, key = { _, item -> item.id }) { index, item ->
            MediaStreamVenueListItemComponent(
                theming,
                item,
                onClickItem
            )
            // Dividers go only between rows: with 3 items, indices 0 and 1 get one and index 2
            // does not.
            if (index < listItems.lastIndex)
                HorizontalDivider(
                    thickness = dimensionResource(R.dimen.media_stream_list_item_separator_size),
                    color = theming.separatorColor
                )
        }
    }
}
