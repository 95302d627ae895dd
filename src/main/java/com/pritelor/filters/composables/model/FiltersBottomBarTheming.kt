package com.pritelor.filters.composables.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit

/**
 * Customizable visual theming for filters bottom bar
 *
 */
public data class FiltersBottomBarTheming(
    val backgroundColor: Color,
    val clearButtonBackgroundColor: Color,
    val clearButtonTextColor: Color,
    val clearButtonBorderColor: Color,
    val applyButtonBackgroundColor: Color,
    val applyButtonTextColor: Color,
    val applyButtonBorderColor: Color,
    val dividerColor: Color,
    val actionButtonFontSize: TextUnit,
    val actionButtonFontFamily: FontFamily
)
