/*
 * Draws a bordered Material 3 button showing an icon and then a label, with an optional small
 * circular dot drawn over its top-end corner. All colors come from the caller, and contentColor
 * tints both the icon and the text. The outer Box stacks its children, so the dot, composed after
 * the Button, paints on top of it. A preview renders the button with theme colors and the dot
 * shown.
 */
package com.pritelor.ui.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pritelor.ui.composables.theme.boldFontFamily
import com.selbero.azimov.R

/**
 * A null painter falls back to the ic_entity_filters drawable. fontSize sets the text size and
 * also the icon's minimum size. The caller's modifier goes on the outer Box, not the Button, so it
 * sizes and places the wrapper that also holds the dot.
 */
@Composable
fun FilterButton(
    text: String,
    onClick: () -> Unit,
    painter: Painter?,
    containerColor: Color,
    borderColor: Color,
    contentColor: Color,
    indicatorColor: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    fontFamily: FontFamily = boldFontFamily,
    showIndicator: Boolean = false,
) {
    Box(modifier = modifier.padding(dimensionResource(R.dimen.margin_tiny))) {
        // Vertical content padding is zero, so height comes from the heightIn minimum or the
        // content, whichever is taller. wrapContentWidth lets the width follow the icon and text.
        Button(
            modifier =
                Modifier
                    .heightIn(min = dimensionResource(R.dimen.filter_button_min_height))
                    .wrapContentWidth(),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = containerColor,
                    contentColor = contentColor,
                ),
            border =
                BorderStroke(
                    width = dimensionResource(R.dimen.filter_button_border_width),
                    color = borderColor,
                ),
            onClick = onClick,
            contentPadding =
                PaddingValues(
                    horizontal = dimensionResource(R.dimen.margin_medium),
                    vertical = 0.dp,
                ),
        ) {
            // defaultMinSize sits outside size, so it raises the minimum before size applies. For
            // example, 14.sp gives a 14.dp floor, and a smaller icon-size resource is bumped up to
            // 14.dp. The end padding lies inside that size and shrinks the drawn glyph. The
            // description is null because the label carries the meaning.
            Icon(
                painter = painter ?: painterResource(R.drawable.ic_entity_filters),
                contentDescription = null,
                modifier =
                    Modifier
                        .defaultMinSize(minWidth = fontSize.value.dp, minHeight = fontSize.value.dp)
                        .size(dimensionResource(R.dimen.filter_button_icon_size))
                        .padding(end = dimensionResource(R.dimen.margin_tiny))
                        .testTag(stringResource(R.string.entity_filters_button_test_tag)),
                tint = contentColor,
            )

            // The color is set explicitly to contentColor, matching the icon tint.
            Text(
                text = text,
                color = contentColor,
                fontSize = fontSize,
                fontFamily = fontFamily,
            )
        }

        // The dot is composed only when this flag is true, and no space is reserved for it
        // otherwise.
        if (showIndicator) {
            // After TopEnd alignment, offset shifts only where the dot is drawn and leaves the
            // Box's measured size unchanged.
            Box(
                modifier =
                    Modifier
                        .size(dimensionResource(R.dimen.filter_button_indicator_size))
                        .align(Alignment.TopEnd)
                        .offset(
                            y = dimensionResource(R.dimen.filter_button_indicator_offset),
                        ).background(indicatorColor, CircleShape),
            )
        }
    }
}

/**
 * The null painter exercises the fallback icon, and showIndicator is true so the dot is visible.
 */
@Composable
@Preview(showBackground = true)
private fun FilterButtonPreview() {
    Surface(modifier = Modifier.padding(dimensionResource(R.dimen.margin_medium))) {
        FilterButton(
            text = "Filters",
            onClick = {},
            painter = null,
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            borderColor = MaterialTheme.colorScheme.outline,
            contentColor = MaterialTheme.colorScheme.onSurface,
            indicatorColor = MaterialTheme.colorScheme.primary,
            showIndicator = true,
        )
    }
}
