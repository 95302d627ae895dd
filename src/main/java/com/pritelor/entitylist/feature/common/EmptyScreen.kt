/*
 * Lays out a centred empty-state message that fills its space with the given background and a
 * large padding. The title is always drawn. The subtitle is drawn only when it has text. Text
 * sizes arrive as dimension resource ids and are turned into font sizes when drawn.
 */
package com.pritelor.entitylist.feature.common

import androidx.annotation.DimenRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import com.selbero.azimov.R

/**
 * A message in the middle of an empty screen: a title and, when given, a subtitle under it.
 */
@Composable
fun EmptyScreen(
    backgroundColor: Color,
    title: String,
    titleColor: Color,
    @DimenRes titleSize: Int,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    subtitleColor: Color = titleColor,
    @DimenRes subtitleSize: Int = titleSize,
) {
    // fillMaxSize comes before background and padding, so the colour covers the whole area and the
    // padding only insets the text.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(dimensionResource(R.dimen.entity_list_large_padding_size)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // fontDimensionResource reads the size from resources, so it follows the resource
        // configuration in use.
        Text(
            text = title,
            color = titleColor,
            fontSize = fontDimensionResource(titleSize),
            textAlign = TextAlign.Center
        )
        // A blank subtitle, such as one of only spaces, counts as absent, so no empty line with
        // its top padding is left under the title.
        if (!subtitle.isNullOrBlank()) {
            // The null check above lets subtitle pass as a plain String here; its colour and size
            // default to the title's.
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = dimensionResource(R.dimen.entity_list_medium_padding_size)),
                color = subtitleColor,
                fontSize = fontDimensionResource(subtitleSize),
                textAlign = TextAlign.Center
            )
        }
    }
}
