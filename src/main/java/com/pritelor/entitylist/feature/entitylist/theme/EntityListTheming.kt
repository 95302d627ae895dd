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
    // The bottom bar takes the ActionButton size and font, not the Button ones used for the
    // chip-section actions. Changing either group affects only one component.
    return FiltersBottomBarTheming(
        buttonsBackgroundColor = entityFiltersBottomBarButtonsBackgroundColor,
        clearButtonBackgroundColor = entityFiltersClearButtonBackground,
        clearButtonTextColor = entityFiltersClearButtonTextColor,
        clearButtonStrokeColor = entityFiltersClearButtonStroke,
        resultsButtonBackgroundColor = entityFiltersResultsButtonBackground,
        resultsButtonTextColor = entityFiltersResultsButtonTextColor,
        resultsButtonStrokeColor = entityFiltersResultsButtonStroke,
        dividerColor = entityFiltersDividerColor,
        buttonsTextSize = entityFiltersActionButtonTextSize,
        buttonTextFont = entityFiltersActionButtonTextStyle
    )
}

/**
 * Maps EntityListTheming to ToggleFilterSectionTheming
 */
fun EntityListTheming.toToggleFilterSectionTheming(): ToggleFilterSectionTheming {
    // The toggle section's background is the general filters-screen background, not a separate
    // toggle colour.
    return ToggleFilterSectionTheming(
        backgroundColor = entityFiltersBackgroundColor,
        toggleSelectedColor = entityFiltersToggleSelectedColor,
        toggleUnselectedColor = entityFiltersToggleUnselectedColor,
        dividerColor = entityFiltersDividerColor,
        listItemTextColor = entityFiltersListItemTextColor,
        listItemTextSize = entityFiltersListItemTextSize,
        listItemTextFont = entityFiltersListItemTextFont
    )
}

/**
 * Maps EntityListTheming to GroupedChipsFilterSectionTheming
 */
fun EntityListTheming.toGroupedChipsFilterSectionColors(): GroupedChipsFilterSectionTheming {
    // The function name says Colors but it returns the full theming, including header and action
    // typography.
    return GroupedChipsFilterSectionTheming(
        sectionHeaderBackgroundColor = entityFiltersSectionHeaderBackgroundColor,
        sectionHeaderTextColor = entityFiltersSectionHeaderTextColor,
        expanderColor = entityFiltersExpanderColor,
        chipsSectionBackgroundColor = entityFiltersChipsSectionBackgroundColor,
        chipUnselectedBgColor = entityFiltersChipUnselectedBgColor,
        chipUnselectedBorderColor = entityFiltersChipUnselectedBorderColor,
        chipUnselectedTextColor = entityFiltersChipUnselectedTextColor,
        chipSelectedBgColor = entityFiltersChipSelectedBgColor,
        chipSelectedBorderColor = entityFiltersChipSelectedBorderColor,
        chipSelectedTextColor = entityFiltersChipSelectedTextColor,
        dividerColor = entityFiltersDividerColor,
        categoryCounterTextColor = entityFiltersCategoryCounterTextColor,
        sectionHeaderTextSize = entityFiltersSectionHeaderTextSize,
        sectionHeaderTextFont = entityFiltersSectionHeaderTextStyle,
        actionTextSize = entityFiltersButtonTextSize,
        actionTextFont = entityFiltersButtonTextStyle,
    )
}
