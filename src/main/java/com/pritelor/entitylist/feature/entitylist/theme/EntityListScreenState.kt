/*
 * Turns a raw EntityListTheme and an EntityListSemantics into ready-to-use Compose values, all
 * computed once in the constructor. The init block converts each color field with
 * Color.parseIntColor, turns optional icons into painters and converts the navbar title size to
 * sp. Text styles and the other sizes pass through unchanged, and the results are packed into one
 * EntityListTheming. It then calls each count-independent semantics method once and stores the
 * strings in an EntityListSemanticsState. Both inputs stay exposed as properties, so callers can
 * still reach texts that need arguments, such as the filter results label.
 */
package com.pritelor.entitylist.feature.entitylist.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.pritelor.entitylist.feature.entitylist.semantics.EntityListSemantics
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.favorite.util.toPainter

/**
 * The class is open, so subclasses can add state. Their init blocks run after this one, so both
 * derived properties are already set by the time subclass code executes.
 */
open class EntityListScreenState(
    val theme: EntityListTheme,
    val semantics: EntityListSemantics
) {

    /**
     * This holds the converted visual values. It is read-only and assigned exactly once in init,
     * from the theme as it was at construction.
     */
    val entityListTheming: EntityListTheming
    /**
     * This holds resolved strings, not the semantics object. Texts that change with the underlying
     * source after construction are not reflected here.
     */
    val entityListSemantics: EntityListSemanticsState

    /**
     * Every local below is computed before either property is assigned. Kotlin requires both vals
     * to be definitely assigned by the end of this block, so removing either assignment would fail
     * to compile.
     */
    init {
        // Each color field of the theme goes through Color.parseIntColor, so the theming object
        // only ever carries Compose Color values.
        val entityListBackgroundColor = Color.parseIntColor(theme.entityListBackgroundColor)
        val entityCellBackgroundColor = Color.parseIntColor(theme.entityCellBackgroundColor)
        val entityCellPressedBackgroundColor = Color.parseIntColor(theme.entityCellPressedBackgroundColor)
        val emptyTitleTextColor = Color.parseIntColor(theme.emptyTitleTextColor)
        val emptySubTitleTextColor = Color.parseIntColor(theme.emptySubTitleTextColor)
        val entityListTitleTextColor = Color.parseIntColor(theme.entityListTitleTextColor)
        val entityListSubTitleTextColor = Color.parseIntColor(theme.entityListSubTitleTextColor)
        // The icon fields are nullable. The safe call leaves a missing icon as a null painter
        // instead of calling toPainter, so consumers of EntityListTheming must handle null
        // favorite, not-favorite and filter icons.
        val entityListFavoriteIconPainter = theme.entityListFavoriteIcon?.toPainter()
        val entityListNotFavoriteIconPainter = theme.entityListNotFavoriteIcon?.toPainter()
        val entityListCategoryTagColor = Color.parseIntColor(theme.entityListCategoryTagColor)
        val segmentedControlBackgroundColor = Color.parseIntColor(theme.segmentedControlBackgroundColor)
        val segmentedControlBorderColor = Color.parseIntColor(theme.segmentedControlBorderColor)
        val segmentedControlUnselectedBackgroundColor =
            Color.parseIntColor(theme.segmentedControlUnselectedBackgroundColor)
        val segmentedControlUnselectedTextColor =
            Color.parseIntColor(theme.segmentedControlUnselectedTextColor)
        val segmentedControlSelectedBackgroundColor =
            Color.parseIntColor(theme.segmentedControlSelectedBackgroundColor)
        val segmentedControlSelectedTextColor =
            Color.parseIntColor(theme.segmentedControlSelectedTextColor)
        val filterBarBackgroundColor = Color.parseIntColor(theme.filterBarBackgroundColor)
        val filterBackgroundColor = Color.parseIntColor(theme.filterBackgroundColor)
        val filterBorderColor = Color.parseIntColor(theme.filterBorderColor)
        val filterTextColor = Color.parseIntColor(theme.filterTextColor)
        val filterActiveColor = Color.parseIntColor(theme.filterActiveColor)
        // This is the same null handling as the favorite icons: an absent filter icon stays null.
        val filterIconPainter = theme.filterIcon?.toPainter()

        // Filter Screen theme
        val entityFiltersBackgroundColor = Color.parseIntColor(theme.entityFiltersBackgroundColor)
        val entityFiltersBottomBarButtonsBackgroundColor =
            Color.parseIntColor(theme.entityFiltersBottomBarButtonsBackgroundColor)
        val entityFiltersBackButtonColor = Color.parseIntColor(theme.entityFiltersBackButtonColor)
        val entityFiltersClearButtonStroke = Color.parseIntColor(theme.entityFiltersClearButtonStroke)
        val entityFiltersClearButtonBackground =
            Color.parseIntColor(theme.entityFiltersClearButtonBackground)
        val entityFiltersClearButtonTextColor =
            Color.parseIntColor(theme.entityFiltersClearButtonTextColor)
        val entityFiltersResultsButtonStroke = Color.parseIntColor(theme.entityFiltersResultsButtonStroke)
        val entityFiltersResultsButtonBackground =
            Color.parseIntColor(theme.entityFiltersResultsButtonBackground)
        val entityFiltersResultsButtonTextColor =
            Color.parseIntColor(theme.entityFiltersResultsButtonTextColor)
        val entityFiltersNavbarTitleColor =
            Color.parseIntColor(theme.entityFiltersNavbarTitleColor)
        // Only the navbar title size gets the .sp extension here, which turns the theme's number
        // into a TextUnit. For example, 17 becomes 17.sp.
        val entityFiltersNavbarTitleSize = theme.entityFiltersNavbarTitleSize.sp
        // Text styles are read straight from the theme without conversion.
        val entityFiltersNavbarTitleTextStyle = theme.entityFiltersNavbarTitleTextStyle

        val entityFiltersSectionHeaderBackgroundColor =
            Color.parseIntColor(theme.entityFiltersSectionHeaderBackgroundColor)
        val entityFiltersSectionHeaderTextColor =
            Color.parseIntColor(theme.entityFiltersSectionHeaderTextColor)
        val entityFiltersChipsSectionBackgroundColor =
            Color.parseIntColor(theme.entityFiltersChipsSectionBackgroundColor)
        val entityFiltersCategoryCounterTextColor =
            Color.parseIntColor(theme.entityFiltersCategoryCounterTextColor)

        val entityFiltersExpanderColor = Color.parseIntColor(theme.entityFiltersExpanderColor)
        val entityFiltersToggleSelectedColor =
            Color.parseIntColor(theme.entityFiltersToggleSelectedColor)
        val entityFiltersToggleUnselectedColor =
            Color.parseIntColor(theme.entityFiltersToggleUnselectedColor)
        val entityFiltersDividerColor = Color.parseIntColor(theme.entityFiltersDividerColor)

        // Chip Colors
        val entityFiltersChipUnselectedBgColor =
            Color.parseIntColor(theme.entityFiltersChipUnselectedBgColor)
        val entityFiltersChipUnselectedBorderColor =
            Color.parseIntColor(theme.entityFiltersChipUnselectedBorderColor)
        val entityFiltersChipUnselectedTextColor =
            Color.parseIntColor(theme.entityFiltersChipUnselectedTextColor)
        val entityFiltersChipSelectedBgColor =
            Color.parseIntColor(theme.entityFiltersChipSelectedBgColor)
        val entityFiltersChipSelectedBorderColor =
            Color.parseIntColor(theme.entityFiltersChipSelectedBorderColor)
        val entityFiltersChipSelectedTextColor =
            Color.parseIntColor(theme.entityFiltersChipSelectedTextColor)

        // Segmented control typography and divider
        val entitySegmentedControlTextStyle = theme.entitySegmentedControlTextStyle
        val dividerLineColor = Color.parseIntColor(theme.dividerLineColor)

        // Extended theming parameters
        val entityListCategoryDisplayTextStyle = theme.entityListCategoryDisplayTextStyle
        val rowTitleTextStyle = theme.rowTitleTextStyle
        val rowSubtitleTextStyle = theme.rowSubtitleTextStyle

        val entityFiltersListItemTextColor = Color.parseIntColor(theme.entityFiltersListItemTextColor)
        // Unlike the navbar title size, the list item, action button, filters button and section
        // header sizes are forwarded unconverted. Their type is simply whatever EntityListTheming
        // accepts for those parameters.
        val entityFiltersListItemTextSize = theme.entityFiltersListItemTextSize
        val entityFiltersListItemTextStyle = theme.entityFiltersListItemTextStyle

        val entityFiltersActionButtonTextStyle = theme.entityFiltersActionButtonTextStyle
        val entityFiltersActionButtonTextSize = theme.entityFiltersActionButtonTextSize

        val entityFiltersButtonTextSize = theme.entityFiltersButtonTextSize
        val entityFiltersButtonTextStyle = theme.entityFiltersButtonTextStyle

        val entityFiltersSectionHeaderTextSize = theme.entityFiltersSectionHeaderTextSize
        val entityFiltersSectionHeaderTextStyle = theme.entityFiltersSectionHeaderTextStyle

        // Every argument is passed by name, so reordering lines or adding parameters cannot
        // silently swap two values of the same type. That matters here, since most parameters
        // share the Color type.
        entityListTheming = EntityListTheming(
            entityListBackgroundColor = entityListBackgroundColor,
            entityCellBackgroundColor = entityCellBackgroundColor,
            entityCellPressedBackgroundColor = entityCellPressedBackgroundColor,
            emptyTitleTextColor = emptyTitleTextColor,
            emptySubTitleTextColor = emptySubTitleTextColor,
            entityListTitleTextColor = entityListTitleTextColor,
            entityListSubTitleTextColor = entityListSubTitleTextColor,
            entityListFavoriteIcon = entityListFavoriteIconPainter,
            entityListNotFavoriteIcon = entityListNotFavoriteIconPainter,
            entityListCategoryTagColor = entityListCategoryTagColor,
            segmentedControlBackgroundColor = segmentedControlBackgroundColor,
            segmentedControlBorderColor = segmentedControlBorderColor,
            segmentedControlUnselectedBackgroundColor = segmentedControlUnselectedBackgroundColor,
            segmentedControlUnselectedTextColor = segmentedControlUnselectedTextColor,
            segmentedControlSelectedBackgroundColor = segmentedControlSelectedBackgroundColor,
            segmentedControlSelectedTextColor = segmentedControlSelectedTextColor,
            filterBarBackgroundColor = filterBarBackgroundColor,
            filterBackgroundColor = filterBackgroundColor,
            filterBorderColor = filterBorderColor,
            filterTextColor = filterTextColor,
            filterActiveColor = filterActiveColor,
            filterIcon = filterIconPainter,

            // Filter Screen Theme
            entityFiltersBackgroundColor = entityFiltersBackgroundColor,
            entityFiltersBottomBarButtonsBackgroundColor = entityFiltersBottomBarButtonsBackgroundColor,
            entityFiltersBackButtonColor = entityFiltersBackButtonColor,
            entityFiltersClearButtonStroke = entityFiltersClearButtonStroke,
            entityFiltersClearButtonBackground = entityFiltersClearButtonBackground,
            entityFiltersClearButtonTextColor = entityFiltersClearButtonTextColor,
            entityFiltersResultsButtonStroke = entityFiltersResultsButtonStroke,
            entityFiltersResultsButtonBackground = entityFiltersResultsButtonBackground,
            entityFiltersResultsButtonTextColor = entityFiltersResultsButtonTextColor,
            entityFiltersNavbarTitleColor = entityFiltersNavbarTitleColor,
            entityFiltersNavbarTitleSize = entityFiltersNavbarTitleSize,
            entityFiltersNavbarTitleTextStyle = entityFiltersNavbarTitleTextStyle,
            entityFiltersSectionHeaderBackgroundColor = entityFiltersSectionHeaderBackgroundColor,
            entityFiltersSectionHeaderTextColor = entityFiltersSectionHeaderTextColor,
            entityFiltersCategoryCounterTextColor = entityFiltersCategoryCounterTextColor,
            entityFiltersExpanderColor = entityFiltersExpanderColor,
            entityFiltersToggleSelectedColor = entityFiltersToggleSelectedColor,
            entityFiltersToggleUnselectedColor = entityFiltersToggleUnselectedColor,

            // Colors
            entityFiltersChipUnselectedBgColor = entityFiltersChipUnselectedBgColor,
            entityFiltersChipUnselectedBorderColor = entityFiltersChipUnselectedBorderColor,
            entityFiltersChipUnselectedTextColor = entityFiltersChipUnselectedTextColor,
            entityFiltersChipSelectedBgColor = entityFiltersChipSelectedBgColor,
            entityFiltersChipSelectedBorderColor = entityFiltersChipSelectedBorderColor,
            entityFiltersChipSelectedTextColor = entityFiltersChipSelectedTextColor,
            entityFiltersChipsSectionBackgroundColor = entityFiltersChipsSectionBackgroundColor,
            entityFiltersDividerColor = entityFiltersDividerColor,

            // Text Style
            entitySegmentedControlTextStyle = entitySegmentedControlTextStyle,
            dividerLineColor = dividerLineColor,
            entityListCategoryDisplayTextStyle = entityListCategoryDisplayTextStyle,
            rowTitleTextStyle = rowTitleTextStyle,
            rowSubtitleTextStyle = rowSubtitleTextStyle,
            entityFiltersListItemTextColor = entityFiltersListItemTextColor,
            entityFiltersListItemTextSize = entityFiltersListItemTextSize,
            entityFiltersListItemTextStyle = entityFiltersListItemTextStyle,
            entityFiltersActionButtonTextSize = entityFiltersActionButtonTextSize,
            entityFiltersActionButtonTextStyle = entityFiltersActionButtonTextStyle,
            entityFiltersButtonTextSize = entityFiltersButtonTextSize,
            entityFiltersButtonTextStyle = entityFiltersButtonTextStyle,
            entityFiltersSectionHeaderTextSize = entityFiltersSectionHeaderTextSize,
            entityFiltersSectionHeaderTextStyle = entityFiltersSectionHeaderTextStyle,
        )

        // Each semantics method is called exactly once, at construction, so with
        // DefaultEntityListSemantics all Settings lookups happen here. The interface's clear and
        // no-results methods are stored under longer ...ButtonText names.
        // entityFiltersShowResultsText is not called because it needs a result count, so callers
        // must use the semantics property for that label.
        entityListSemantics = EntityListSemanticsState(
            emptyEntityListTitle = semantics.emptyEntityListTitle(),
            emptyEntityListSubtitle = semantics.emptyEntityListSubtitle(),
            errorEntityListTitle = semantics.errorEntityListTitle(),
            entityFiltersButtonText = semantics.entityFiltersButtonText(),
            entityFiltersClearButtonText = semantics.entityFiltersClearText(),
            entityFiltersNoResultsButtonText = semantics.entityFiltersNoResultsText(),
            entityFiltersScreenTitle = semantics.entityFiltersScreenTitle(),
            entityFiltersBackButtonDescription = semantics.entityFiltersBackButtonDescription(),
        )
    }
}
