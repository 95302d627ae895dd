package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * The colours of a My Contacts selector item: the selected item's indicator behind it, and the
 * text colour for the selected and the unselected item.
 */
@Immutable
class SegmentedButtonColors(
    val activeContentColor: Color,
    val inactiveContentColor: Color,
    val indicatorColor: Color,
) {
    @Composable
    fun textColor(selected: Boolean): State<Color> =
        rememberUpdatedState(if (selected) activeContentColor else inactiveContentColor)
}

object SegmentedButtonsDefaults {
    fun colors(
        activeContentColor: Color,
        inactiveContentColor: Color,
        activeContainerColor: Color,
    ): SegmentedButtonColors = SegmentedButtonColors(activeContentColor, inactiveContentColor, activeContainerColor)
}
