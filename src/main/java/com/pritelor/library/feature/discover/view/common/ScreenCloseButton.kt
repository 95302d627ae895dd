/*
 * Draws a dismiss control for discover screens: a Material IconButton whose click runs onDismiss,
 * with two icons stacked in its centered content. The fixed ic_close_circle_x drawable is tinted
 * with the contrasting color of color, and iconRes is tinted with color.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.util.getContrastingColor
import com.pritelor.library.feature.schedule.R

@Composable
public fun ScreenCloseButton(
    color: Color,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    @DrawableRes iconRes: Int = R.drawable.ic_close_circle,
    semantics: DiscoverSemantics,
) {
    // Padding comes after the caller's modifier, so it applies inside whatever the caller set, and
    // only the start and top edges are padded.
    IconButton(
        modifier =
            modifier.padding(
                start = dimensionResource(R.dimen.discover_padding_small),
                top = dimensionResource(R.dimen.discover_padding_large),
            ),
        onClick = { onDismiss() },
    ) {
        Icon(
            painterResource(R.drawable.ic_close_circle_x),
            contentDescription = semantics.closeAccessibilityButton(),
            tint = color.getContrastingColor(),
        )
        // This icon is drawn after the first, so it paints over it, and both icons carry the same
        // content description from semantics.
        Icon(
            painterResource(iconRes),
            contentDescription = semantics.closeAccessibilityButton(),
            tint = color,
        )
    }
}
