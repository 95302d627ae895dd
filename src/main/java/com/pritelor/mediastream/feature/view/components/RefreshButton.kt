/*
 * Draws a tappable, rounded label for a refresh action: a Row whose modifier chain adds outer
 * spacing, a rounded background, inner spacing and then a click handler, holding one bold Text.
 * Colors come from theming, the label from semantics, and every size except the corner radius from
 * dimension resources.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.view.model.RefreshButtonSemantics
import com.pritelor.mediastream.feature.view.model.RefreshButtonTheming
import com.pritelor.mediastream.feature.view.util.fontDimensionResource

/**
 * Modifier order sets the layout: the first padding lies outside the background and acts as a
 * margin, the second lies inside it, and clickable comes last, so taps and ripple cover only the
 * area inside both paddings.
 */
@Composable
fun RefreshButton(
    theming: RefreshButtonTheming,
    semantics: RefreshButtonSemantics,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier
        .padding(dimensionResource(R.dimen.media_stream_padding_large))
        .background(theming.backgroundColor, RoundedCornerShape(4.dp))
        .padding(
            horizontal = dimensionResource(R.dimen.media_stream_padding_small),
            vertical = dimensionResource(R.dimen.media_stream_padding_extra_small)
        )
        .clickable(
            enabled = true,
            onClick = onClick
        ),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
) {
    // This padding sits inside the clickable area, so it widens the touch target; the text size is
    // read from a dimension resource through fontDimensionResource.
    Text(
        text = semantics.actionText,
        modifier = Modifier
            .padding(
                horizontal = dimensionResource(R.dimen.media_stream_padding_medium),
                vertical = dimensionResource(R.dimen.media_stream_padding_small)
            ),
        color = theming.textColor,
        fontSize = fontDimensionResource(R.dimen.media_stream_refresh_button_text_size),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start
    )
}
