/*
 * Declares the mutable styling contract for the entity list and its filters screen: colors as Int,
 * icons as nullable Drawable, fonts as Compose FontFamily, and sizes mostly as Compose TextUnit.
 * Every property is a var, so an implementation must let callers reassign it. loadResources is the
 * one member that receives an Android Context.
 */
package com.pritelor.entitylist.feature.entitylist.theme

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit

interface EntityListTheme {

    var entityListTitleTextColor: Int
    var entityListSubTitleTextColor: Int
    var entityListBackgroundColor: Int

    var entityCellBackgroundColor: Int
    var entityCellPressedBackgroundColor: Int

    var dividerLineColor: Int
    /**
     * Both favorite icons are nullable, so an implementation may leave them unset and callers must
     * handle null.
     */
    var entityListNotFavoriteIcon: Drawable?
    var entityListFavoriteIcon: Drawable?

    var emptyTitleTextColor: Int
    var emptySubTitleTextColor: Int

    var filterBarBackgroundColor : Int
    var filterBackgroundColor : Int
    var filterActiveColor : Int
    var filterTextColor : Int
    var filterIcon: Drawable?
    var filterBorderColor : Int
    /**
     * Despite the TextStyle suffix, this and the other ...TextStyle properties are typed
     * FontFamily and carry only a font family, not a size or weight.
     */
    var rowTitleTextStyle: FontFamily

    var rowSubtitleTextStyle: FontFamily
    var entityListCategoryTagColor: Int
    var entityListCategoryDisplayTextStyle: FontFamily

    // Filters Screen Colors
    var entityFiltersNavbarTitleColor: Int
    var entityFiltersBackButtonColor: Int
    var entityFiltersBackgroundColor: Int
    var entityFiltersChipsSectionBackgroundColor: Int
    /**
     * This one divider color is passed by the mappers to the bottom bar, the toggle section and
     * the grouped chips section alike.
     */
    var entityFiltersDividerColor: Int

    // Filters Chips Colors
    var entityFiltersChipUnselectedBgColor: Int
    var entityFiltersChipUnselectedBorderColor: Int
    var entityFiltersChipUnselectedTextColor: Int
    var entityFiltersChipSelectedBgColor: Int
    var entityFiltersChipSelectedBorderColor: Int
    var entityFiltersChipSelectedTextColor: Int

    // Filters Toggle Colors
    var entityFiltersToggleSelectedColor: Int
    var entityFiltersToggleUnselectedColor: Int

    // Filters Bottom Bar Colors
    var entityFiltersBottomBarButtonsBackgroundColor: Int

    /**
     * The clear and results buttons each have a background, text and stroke color; the mappers
     * pass these to the bottom bar as its clear and apply button colors.
     */
    var entityFiltersClearButtonBackground: Int
    var entityFiltersClearButtonTextColor: Int
    var entityFiltersClearButtonStroke: Int

    var entityFiltersResultsButtonBackground: Int
    var entityFiltersResultsButtonTextColor: Int
    var entityFiltersResultsButtonStroke: Int

    // Filters Grouped Chips Section Colors
    var entityFiltersSectionHeaderBackgroundColor: Int
    var entityFiltersSectionHeaderTextColor: Int
    var entityFiltersExpanderColor: Int
    var entityFiltersCategoryCounterTextColor: Int

    // Filters Toggle Section Colors
    var entityFiltersListItemTextColor: Int

    // Typography
    var entityFiltersNavbarTitleTextStyle: FontFamily
    /**
     * A plain Float, unlike the TextUnit sizes below, so it carries no sp or em unit of its own.
     */
    var entityFiltersNavbarTitleSize: Float

    var entityFiltersSectionHeaderTextStyle: FontFamily
    var entityFiltersSectionHeaderTextSize: TextUnit

    var entityFiltersButtonTextStyle: FontFamily
    var entityFiltersButtonTextSize: TextUnit

    var entityFiltersActionButtonTextStyle: FontFamily
    var entityFiltersActionButtonTextSize: TextUnit

    var entityFiltersListItemTextStyle: FontFamily
    var entityFiltersListItemTextSize: TextUnit

    var segmentedControlSelectedBackgroundColor: Int
    var segmentedControlSelectedTextColor: Int
    var segmentedControlUnselectedBackgroundColor: Int
    var segmentedControlUnselectedTextColor: Int
    var segmentedControlBackgroundColor: Int
    var segmentedControlBorderColor: Int

    var entitySegmentedControlTextStyle: FontFamily

    // Theme Loading
    fun loadResources(context: Context)
}
