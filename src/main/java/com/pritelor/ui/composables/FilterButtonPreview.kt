/*
 * Calls FilterButton once with fixed sample arguments, so the button can be rendered without any
 * app state; its click handler does nothing.
 */
package com.pritelor.ui.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp

import com.selbero.azimov.R

@SampleDevices()
@Composable
private fun FilterButtonPreview() {
    // The icon comes from the ic_entity_filters drawable, the text size is fixed at 14sp and
    // showIndicator is turned on.
    FilterButton(
        painter = painterResource(
            id = R.drawable.ic_entity_filters,
        ),
        text = "Filters",
        onClick = {},
        containerColor = Color.White,
        borderColor = Color.DarkGray,
        contentColor = Color.DarkGray,
        indicatorColor = Color.Blue,
        fontSize = 14.sp,
        showIndicator = true,
    )
}
