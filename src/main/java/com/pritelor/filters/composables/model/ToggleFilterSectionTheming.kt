package com.pritelor.filters.composables.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit

/**
 * Customizable theming for toggle filter sections
 *
 */
public data class ToggleFilterSectionTheming(
    val backgroundColor: Color,
    val selectedColor: Color,
    val unselectedColor: Color,
    val dividerColor: Color,
    val textColor: Color,
    val fontSize: TextUnit,
    val fontFamily: FontFamily
)
