package com.pritelor.filters.composables.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit

/**
 * Customizable theming for grouped chips filter sections, all [Color]'s are required
 *
 */
public data class GroupedChipsFilterSectionTheming(
    val groupBackgroundColor: Color,
    val groupSectionTextColor: Color,
    val expandIconColor: Color,
    val chipsSectionBackgroundColor: Color,
    val chipUnselectedBackgroundColor: Color,
    val chipUnselectedBorderColor: Color,
    val chipUnselectedTextColor: Color,
    val chipSelectedBackgroundColor: Color,
    val chipSelectedBorderColor: Color,
    val chipSelectedTextColor: Color,
    val dividerColor: Color,
    val counterTextColor: Color,
    val groupSectionFontSize: TextUnit,
    val groupSectionFontFamily: FontFamily,
    val chipFontSize: TextUnit,
    val chipFontFamily: FontFamily
)
