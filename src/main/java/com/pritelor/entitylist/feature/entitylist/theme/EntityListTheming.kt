/*
 * Converts an EntityListTheming into the three theme objects used by the filter components: the
 * bottom bar, the toggle section and the grouped chips section. Each function reads properties of
 * the receiver and passes them into a newly built theme object. It can therefore be called
 * repeatedly and in any order. Reassigning a receiver property afterwards does not change an
 * object already built.
 */
package com.pritelor.entitylist.feature.entitylist.theme

import com.pritelor.filters.composables.model.FiltersBottomBarTheming
import com.pritelor.filters.composables.model.GroupedChipsFilterSectionTheming
import com.pritelor.filters.composables.model.ToggleFilterSectionTheming

/**
 * Mapper functions to convert EntityListTheming to various filter component themes
 */

/**
 * Maps EntityListTheming to FiltersBottomBarTheming
 */
fun EntityListTheming.toFiltersBottomBarTheming(): FiltersBottomBarTheming {
    // The bottom bar's buttons take the action button size and family, and its clear and apply
    // colors come from the theme's clear and results properties.
    return FiltersBottomBarTheming(
        backgroundColor = entityFiltersBottomBarButtonsBackgroundColor,
        clearButtonBackgroundColor = entityFiltersClearButtonBackground,
        clearButtonTextColor = entityFiltersClearButtonTextColor,
        clearButtonBorderColor = entityFiltersClearButtonStroke,
        applyButtonBackgroundColor = entityFiltersResultsButtonBackground,
        applyButtonTextColor = entityFiltersResultsButtonTextColor,
        applyButtonBorderColor = entityFiltersResultsButtonStroke,
        dividerColor = entityFiltersDividerColor,
        actionButtonFontSize = entityFiltersActionButtonTextSize,
        actionButtonFontFamily = entityFiltersActionButtonTextStyle
    )
}

/**
 * Maps EntityListTheming to ToggleFilterSectionTheming
 */
fun EntityListTheming.toToggleFilterSectionTheming(): ToggleFilterSectionTheming {
    // The toggle section uses the general filters background, the list item text color and the
    // list item typography, so changing any of these also restyles this section.
    return ToggleFilterSectionTheming(
        backgroundColor = entityFiltersBackgroundColor,
        selectedColor = entityFiltersToggleSelectedColor,
        unselectedColor = entityFiltersToggleUnselectedColor,
        dividerColor = entityFiltersDividerColor,
        textColor = entityFiltersListItemTextColor,
        fontSize = entityFiltersListItemTextSize,
        fontFamily = entityFiltersListItemTextStyle
    )
}

/**
 * Maps EntityListTheming to GroupedChipsFilterSectionTheming
 */
fun EntityListTheming.toGroupedChipsFilterSectionColors(): GroupedChipsFilterSectionTheming {
    // Chips take the ...ButtonText size and family rather than the action button ones. The chips
    // area background is set apart from the header background. The divider color is the same one
    // passed by the other two mappers.
    return GroupedChipsFilterSectionTheming(
        groupBackgroundColor = entityFiltersSectionHeaderBackgroundColor,
        groupSectionTextColor = entityFiltersSectionHeaderTextColor,
        expandIconColor = entityFiltersExpanderColor,
        chipsSectionBackgroundColor = entityFiltersChipsSectionBackgroundColor,
        chipUnselectedBackgroundColor = entityFiltersChipUnselectedBgColor,
        chipUnselectedBorderColor = entityFiltersChipUnselectedBorderColor,
        chipUnselectedTextColor = entityFiltersChipUnselectedTextColor,
        chipSelectedBackgroundColor = entityFiltersChipSelectedBgColor,
        chipSelectedBorderColor = entityFiltersChipSelectedBorderColor,
        chipSelectedTextColor = entityFiltersChipSelectedTextColor,
        dividerColor = entityFiltersDividerColor,
        counterTextColor = entityFiltersCategoryCounterTextColor,
        groupSectionFontSize = entityFiltersSectionHeaderTextSize,
        groupSectionFontFamily = entityFiltersSectionHeaderTextStyle,
        chipFontSize = entityFiltersButtonTextSize,
        chipFontFamily = entityFiltersButtonTextStyle,
    )
}
