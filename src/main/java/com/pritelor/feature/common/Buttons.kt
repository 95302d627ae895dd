/*
 * Two building blocks for the foot of a Connect screen. MagicBadgeButtonSet is a coloured column
 * that spaces its children evenly. MagicBadgeButton is a flat, rounded Material button that fills
 * the set's width. Both take their spacing from the same padding_medium dimension, so buttons in a
 * set sit that far apart vertically and that far in from each side.
 */
package com.pritelor.feature.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.pritelor.magicbadge.R

/** A full-width Connect button: the rounded, flat shape the screens' button sets stack. */
@Composable
fun MagicBadgeButton(
    onClick: () -> Unit,
    colors: ButtonColors,
    modifier: Modifier = Modifier,
    border: BorderStroke? = null,
    content: @Composable RowScope.() -> Unit,
) {
    // The caller's modifier comes first, so the fill and the padding are added inside it. The
    // padding lands in the modifier Button wraps around its surface, so it acts as a side margin
    // outside the rounded shape. Zero default elevation keeps the button flat, with no shadow.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.padding_medium)),
        shape = RoundedCornerShape(dimensionResource(R.dimen.button_radius)),
        colors = colors,
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        border = border,
        content = content
    )
}

/** The panel at a screen's foot holding its buttons one under the other. */
@Composable
fun MagicBadgeButtonSet(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // spacedBy only adds space between neighbouring children, so the vertical padding supplies the
    // gap above the first button and below the last. The background comes before the padding, so
    // its colour fills those gaps too.
    Column(
        modifier = modifier
            .background(backgroundColor)
            .padding(vertical = dimensionResource(R.dimen.padding_medium)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_medium)),
        content = content
    )
}
