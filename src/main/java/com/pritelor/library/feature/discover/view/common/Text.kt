/*
 * Composable text helpers for the discover screens wrap Material Text, taking their default fonts,
 * weights and sizes from the theme font families and the font dimension resources. Callers always
 * supply the content and the color. The two empty-view helpers also add medium horizontal padding
 * from resources. None of the functions hold state, so they can be called in any order.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.discover.view.theme.defaultFontFamily
import com.pritelor.library.feature.schedule.R

/**
 * Size, line height and line limit have no defaults, so every caller must choose them. No overflow
 * argument is passed, so text past maxLines uses Text's default clipping rather than an ellipsis.
 */
@Composable
fun WelcomeText(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit,
    color: Color,
    lineHeight: TextUnit,
    maxLines: Int,
    fontFamily: FontFamily = defaultFontFamily,
    fontWeight: FontWeight = FontWeight.SemiBold,
    textAlign: TextAlign = TextAlign.Start
) {
    androidx.compose.material.Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        lineHeight = lineHeight,
        maxLines = maxLines
    )
}

/**
 * When pair is null, nothing is emitted and the header takes no space in the layout.
 */
@Composable
fun DateHeader(
    modifier: Modifier = Modifier,
    pair: Pair<String, String>?,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(R.dimen.discover_header_font),
    fontFamily: FontFamily = boldFontFamily,
    fontWeight: FontWeight = FontWeight.Bold,
    textAlign: TextAlign = TextAlign.Start
) {
    // Shows the first value and announces the second one to accessibility services
    pair?.let {
        androidx.compose.material.Text(
            text = pair.first,
            modifier = modifier.semantics(mergeDescendants = false) {
                // The description sits on the same semantics node as the visible text, so the
                // spoken form can differ from the displayed one.
                contentDescription = pair.second
            },
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            textAlign = textAlign
        )
    }
}

/**
 * By default the title stops at three lines and ends with an ellipsis.
 */
@Composable
fun EmptyViewTitle(
    modifier: Modifier = Modifier,
    title: String,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(R.dimen.discover_container_title_font),
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = 3,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    fontWeight: FontWeight = FontWeight.Bold,
    fontFamily: FontFamily = boldFontFamily
) {
    // Padding is chained after the caller's modifier, so a background or border passed in also
    // covers the padded area.
    Text(
        text = title,
        modifier = modifier.padding(horizontal = dimensionResource(R.dimen.discover_padding_medium)),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * The subtitle has no line limit, so long text keeps wrapping. No font family or weight is passed,
 * so Text's defaults apply, unlike the bold title.
 */
@Composable
fun EmptyViewSubtitle(
    modifier: Modifier = Modifier,
    subtitle: String,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(R.dimen.discover_container_subtitle_font),
    textAlign: TextAlign = TextAlign.Start
) {
    Text(
        text = subtitle,
        modifier = modifier.padding(horizontal = dimensionResource(R.dimen.discover_padding_medium)),
        color = color,
        fontSize = fontSize,
        textAlign = textAlign
    )
}
