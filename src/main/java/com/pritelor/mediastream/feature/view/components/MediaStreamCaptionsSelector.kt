/*
 * Lays out one row of the details screen: an optional captions icon, a weighted text column, and a
 * Switch. The composable keeps no state of its own. The switch shows captionsVisible and changes
 * only when the caller passes a new value after onToggle.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.view.model.CaptionsSelectorSemantics
import com.pritelor.mediastream.feature.view.model.CaptionsSelectorTheming
import com.pritelor.mediastream.feature.view.theme.boldFontFamily
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/** The captions row of the details screen: title, description and a switch that calls [onToggle]. */
@Composable
fun MediaStreamCaptionsSelector(
    captionsVisible: Boolean,
    theming: CaptionsSelectorTheming,
    semantics: CaptionsSelectorSemantics,
    onToggle: () -> Unit,
) {
    // Large padding on every side, plus vertical centering, keeps the icon, the texts and the
    // switch aligned on one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.media_stream_padding_large)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // DrawableIcon draws nothing when theming.captionsIcon is null, so the row then starts
        // with the text column.
        DrawableIcon(theming.captionsIcon, dimensionResource(R.dimen.media_stream_details_icon_size))
        // weight(1f) gives the text column all the width the icon and switch leave over, which
        // pushes the switch to the end of the row.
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
            // The description has no line limit, so a long text wraps and makes the row taller.
            Text(
                text = semantics.description,
                color = theming.textColor,
                fontSize = fontDimensionResource(R.dimen.media_stream_list_item_subtitle_text_size),
            )
        }
        // onCheckedChange ignores the new value and only calls onToggle. The caller must flip
        // captionsVisible, or the switch goes back to its old state on recomposition.
        Switch(
            checked = captionsVisible,
            onCheckedChange = { onToggle() },
            colors = SwitchDefaults.colors(
                checkedTrackColor = theming.toggleOnColor,
                uncheckedTrackColor = theming.toggleOffColor
            )
        )
    }
}
