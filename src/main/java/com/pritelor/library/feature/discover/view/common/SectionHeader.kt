/*
 * Renders a bold section title for discover screens, padded by the small discover padding on all
 * sides. A themed preview is included.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R

@Composable
public fun SectionHeader(
    modifier: Modifier = Modifier,
    title: String,
    color: Color,
    fontFamily: FontFamily = boldFontFamily,
    fontSize: TextUnit = fontDimensionResource(R.dimen.discover_container_title_font),
) {
    // FontWeight.Bold is set even when fontFamily is overridden, so a caller's family is still
    // asked for its bold face. Titles are capped at three lines with a fixed 24 sp line height,
    // and longer text ends in an ellipsis.
    Text(
        modifier = modifier.padding(dimensionResource(R.dimen.discover_padding_small)),
        text = title,
        color = color,
        fontWeight = FontWeight.Bold,
        fontFamily = fontFamily,
        fontSize = fontSize,
        lineHeight = 24.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
    )
}

@Preview(showBackground = true)
@Composable
private fun SectionHeaderPreview() {
    DiscoverScreenTheme {
        // Only title and color are given, so the preview shows the default boldFontFamily and the
        // resource-based font size.
        SectionHeader(
            title = "Section Title",
            color = Color.Black,
        )
    }
}
