/*
 * Immutable color set for the dark, light and set button styles, plus a generic text color.
 */
package com.pritelor.feature.common

import androidx.compose.ui.graphics.Color

/**
 * Every color defaults to Color.Transparent, so any entry a caller leaves unset draws nothing
 * visible.
 */
data class CommonTheming(
    val buttonDarkTextColor: Color = Color.Transparent,
    val buttonDarkBackgroundColor: Color = Color.Transparent,
    val buttonDarkBorderColor: Color = Color.Transparent,

    val buttonLightTextColor: Color = Color.Transparent,
    val buttonLightBackgroundColor: Color = Color.Transparent,
    val buttonLightBorderColor: Color = Color.Transparent,

    val buttonSetBorderColor: Color = Color.Transparent,
    val buttonSetBackgroundColor: Color = Color.Transparent,
    val genericTextColor: Color = Color.Transparent
)
