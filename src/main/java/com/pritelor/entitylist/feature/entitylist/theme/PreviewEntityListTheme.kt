/*
 * Supplies a fixed set of colours, icons, sizes and font families for the entity list and its
 * filter screens, read through the EntityListTheme interface. Every Int colour starts at 0, each
 * Drawable at null and each font field at a default family, so the theme is only filled in after
 * loadResources runs with a Context. That method resolves each colour and drawable from app
 * resources, reads one float dimension and picks the navbar title font. The text sizes and all
 * other font fields keep the values set at construction.
 */
package com.pritelor.entitylist.feature.entitylist.theme

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.compose.ui.unit.TextUnit
import androidx.core.content.ContextCompat

import com.pritelor.ui.composables.theme.boldFontFamily
import com.pritelor.ui.composables.theme.customFont
import com.pritelor.ui.composables.theme.defaultFontFamily
import com.selbero.azimov.R
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

/**
 * Each member is a public var with no checks, so code holding the theme can overwrite any value,
 * and a later loadResources call resets every field it assigns.
 */
class PreviewEntityListTheme : EntityListTheme {
    /**
     * Colour fields hold packed ARGB ints, and 0 is fully transparent, so anything drawn from this
     * theme before loadResources runs is invisible rather than failing.
     */
    override var entityListBackgroundColor: Int = 0
    override var entityCellBackgroundColor: Int = 0
    override var entityCellPressedBackgroundColor: Int = 0
    override var emptyTitleTextColor: Int = 0
    override var emptySubTitleTextColor: Int = 0

    override var entityFiltersBackgroundColor: Int = 0
    override var entityFiltersBottomBarButtonsBackgroundColor: Int = 0
    override var entityFiltersBackButtonColor: Int = 0
    override var entityFiltersDividerColor: Int = 0

    override var entityFiltersClearButtonTextColor: Int = 0
    override var entityFiltersClearButtonBackground: Int = 0
    override var entityFiltersClearButtonStroke: Int = 0

    override var entityFiltersResultsButtonTextColor: Int = 0
    override var entityFiltersResultsButtonBackground: Int = 0
    override var entityFiltersResultsButtonStroke: Int = 0

    override var entityFiltersListItemTextColor: Int = 0
    override var entityFiltersToggleSelectedColor: Int = 0
    override var entityFiltersToggleUnselectedColor: Int = 0

    override var entityFiltersNavbarTitleColor: Int = 0
    /**
     * Stays 0f until loadResources reads the float dimension below; a caller that reads it earlier
     * gets a zero size.
     */
    override var entityFiltersNavbarTitleSize: Float = 0f

    override var entityFiltersSectionHeaderBackgroundColor: Int = 0
    override var entityFiltersSectionHeaderTextColor: Int = 0
    override var entityFiltersCategoryCounterTextColor: Int = 0
    override var entityFiltersExpanderColor: Int = 0

    override var entityFiltersChipsSectionBackgroundColor: Int = 0
    override var entityFiltersChipUnselectedBgColor: Int = 0
    override var entityFiltersChipUnselectedBorderColor: Int = 0
    override var entityFiltersChipUnselectedTextColor: Int = 0
    override var entityFiltersChipSelectedBgColor: Int = 0
    override var entityFiltersChipSelectedBorderColor: Int = 0
    override var entityFiltersChipSelectedTextColor: Int = 0

    override var entityListTitleTextColor: Int = 0
    override var entityListSubTitleTextColor: Int = 0
    /**
     * Null until loadResources, and it can stay null afterwards because ContextCompat.getDrawable
     * is nullable, so readers must handle a missing icon.
     */
    override var entityListFavoriteIcon: Drawable? = null
    override var entityListNotFavoriteIcon: Drawable? = null
    override var entityListCategoryTagColor: Int = 0

    override var segmentedControlBackgroundColor: Int = 0
    override var segmentedControlBorderColor: Int = 0
    override var segmentedControlUnselectedBackgroundColor: Int = 0
    override var segmentedControlUnselectedTextColor: Int = 0
    override var segmentedControlSelectedBackgroundColor: Int = 0
    override var segmentedControlSelectedTextColor: Int = 0

    override var filterBarBackgroundColor: Int = 0
    override var filterBackgroundColor: Int = 0
    override var filterBorderColor: Int = 0
    override var filterTextColor: Int = 0
    override var filterActiveColor: Int = 0
    /**
     * Filled from ic_entity_filters in loadResources and nullable for the same reason as the list
     * icons.
     */
    override var filterIcon: Drawable? = null

    override var dividerLineColor: Int = 0

    /**
     * These font families are fixed when the object is built; loadResources reassigns only
     * entityFiltersNavbarTitleTextStyle, so all the others keep these defaults.
     */
    override var entitySegmentedControlTextStyle = defaultFontFamily
    override var entityListCategoryDisplayTextStyle = defaultFontFamily
    override var rowTitleTextStyle = defaultFontFamily
    override var rowSubtitleTextStyle = defaultFontFamily
    override var entityFiltersListItemTextStyle = defaultFontFamily
    /**
     * loadResources never assigns any of the TextUnit sizes, so they stay Unspecified and leave
     * the size to whatever text style the reader applies.
     */
    override var entityFiltersListItemTextSize = TextUnit.Unspecified
    override var entityFiltersActionButtonTextStyle = defaultFontFamily
    override var entityFiltersActionButtonTextSize = TextUnit.Unspecified
    override var entityFiltersButtonTextSize = TextUnit.Unspecified
    /**
     * Among these initial values, only the filters button, section header and navbar title start
     * bold, and every other style starts on the default family.
     */
    override var entityFiltersButtonTextStyle = boldFontFamily
    override var entityFiltersSectionHeaderTextSize = TextUnit.Unspecified
    override var entityFiltersSectionHeaderTextStyle = boldFontFamily
    override var entityFiltersNavbarTitleTextStyle = boldFontFamily

    /**
     * Needs a Context whose resources hold every referenced id; a missing colour or drawable makes
     * ContextCompat throw Resources.NotFoundException, which leaves the fields assigned before it
     * updated and the rest unchanged. Colours resolve against this Context, so a differently
     * themed Context can yield different values. Each assignment is independent, so the order only
     * groups related fields.
     */
    override fun loadResources(context: Context) {
        // Each of the list and cell colours below comes from one colour resource and replaces the
        // 0 set at construction.
        entityListBackgroundColor = ContextCompat.getColor(context, R.color.entity_list_feature_background_color)
        entityCellBackgroundColor = ContextCompat.getColor(context, R.color.entity_cell_feature_background_color)
        entityCellPressedBackgroundColor =
            ContextCompat.getColor(context, R.color.entity_cell_feature_pressed_background_color)
        emptyTitleTextColor = ContextCompat.getColor(context, R.color.entity_list_empty_message_title_textColor)
        emptySubTitleTextColor =
            ContextCompat.getColor(context, R.color.entity_list_empty_message_subtitle_textColor)
        entityListTitleTextColor = ContextCompat.getColor(context, R.color.entity_list_title_text_color)
        entityListSubTitleTextColor = ContextCompat.getColor(context, R.color.entity_list_subtitle_text_color)
        // Favourite and not-favourite icons are loaded as separate Drawable instances so a row can
        // show either state.
        entityListFavoriteIcon =
            ContextCompat.getDrawable(context, R.drawable.entity_list_favorite_icon)
        entityListNotFavoriteIcon =
            ContextCompat.getDrawable(context, R.drawable.entity_list_not_favorite_icon)
        entityListCategoryTagColor =
            ContextCompat.getColor(context, R.color.entity_list_category_display_font_color)
        // The six segmented control colours split into container background and border, then a
        // background and text colour pair for unselected and for selected segments.
        segmentedControlBackgroundColor =
            ContextCompat.getColor(context, R.color.segmented_control_background_color)
        segmentedControlBorderColor = ContextCompat.getColor(context, R.color.segmented_control_border_color)
        segmentedControlUnselectedBackgroundColor =
            ContextCompat.getColor(context, R.color.segmented_control_unselected_background_color)
        segmentedControlUnselectedTextColor =
            ContextCompat.getColor(context, R.color.segmented_control_unselected_text_color)
        segmentedControlSelectedBackgroundColor =
            ContextCompat.getColor(context, R.color.segmented_control_selected_background_color)
        segmentedControlSelectedTextColor =
            ContextCompat.getColor(context, R.color.segmented_control_selected_text_color)

        // The filter bar group covers the bar behind the filters button plus the button's fill,
        // stroke, text, active state and icon.
        filterBarBackgroundColor =
            ContextCompat.getColor(context, R.color.entity_filter_bar_background_color)
        filterBackgroundColor = ContextCompat.getColor(context, R.color.entity_filters_button_background_color)
        filterBorderColor = ContextCompat.getColor(context, R.color.entity_filters_button_stroke_color)
        filterTextColor = ContextCompat.getColor(context, R.color.entity_filters_button_text_color)
        filterActiveColor = ContextCompat.getColor(context, R.color.entity_filters_button_active_color)
        filterIcon = ContextCompat.getDrawable(context, R.drawable.ic_entity_filters)
        dividerLineColor = ContextCompat.getColor(context, R.color.divider_line)

        // The filters screen groups follow: screen and bottom bar backgrounds, the back button,
        // then stroke, background and text colours for the clear and results buttons.
        entityFiltersBackgroundColor = ContextCompat.getColor(context, R.color.entity_filters_background_color)
        entityFiltersBottomBarButtonsBackgroundColor =
            ContextCompat.getColor(context, R.color.entity_filters_bottom_bar_buttons_background_color)
        entityFiltersBackButtonColor = ContextCompat.getColor(context, R.color.entity_filters_back_button_color)
        entityFiltersClearButtonStroke =
            ContextCompat.getColor(context, R.color.entity_filters_clear_button_stroke)
        entityFiltersClearButtonBackground =
            ContextCompat.getColor(context, R.color.entity_filters_clear_button_background)
        entityFiltersClearButtonTextColor =
            ContextCompat.getColor(context, R.color.entity_filters_clear_button_text_color)
        entityFiltersResultsButtonStroke =
            ContextCompat.getColor(context, R.color.entity_filters_results_button_stroke)
        entityFiltersResultsButtonBackground =
            ContextCompat.getColor(context, R.color.entity_filters_results_button_background)
        entityFiltersResultsButtonTextColor =
            ContextCompat.getColor(context, R.color.entity_filters_results_button_text_color)

        entityFiltersNavbarTitleColor =
            ContextCompat.getColor(context, R.color.entity_filters_navbar_title_color)
        // Read as a raw float with Resources.getFloat rather than converted as a dimension, so no
        // density scaling is applied to this value.
        entityFiltersNavbarTitleSize = context.resources.getFloat(R.dimen.entity_filters_navbar_title_size)
        // The only font field reassigned here: the int passed to customFont comes from
        // Settings.getInt under this key, with the integer resource read through Theme supplied as
        // its second argument.
        entityFiltersNavbarTitleTextStyle = customFont(
            Settings.getInt(
                "entity_filters_navbar_title_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_navbar_title_text_style)
            )
        )

        // Section headers, the chips section, the category counter, the expander, list items, the
        // toggles and the divider each get one colour resource below.
        entityFiltersSectionHeaderBackgroundColor = ContextCompat.getColor(context, R.color.entity_filters_section_header_background_color)
        entityFiltersChipsSectionBackgroundColor = ContextCompat.getColor(context, R.color.entity_filters_chips_section_background_color)
        entityFiltersSectionHeaderTextColor = ContextCompat.getColor(context, R.color.entity_filters_section_header_text_color)
        entityFiltersCategoryCounterTextColor = ContextCompat.getColor(context, R.color.entity_filters_category_counter_text_color)
        entityFiltersExpanderColor = ContextCompat.getColor(context, R.color.entity_filters_expander_color)
        entityFiltersListItemTextColor = ContextCompat.getColor(context, R.color.entity_filters_list_item_text_color)
        entityFiltersToggleSelectedColor = ContextCompat.getColor(context, R.color.entity_filters_toggle_selected_color)
        entityFiltersToggleUnselectedColor = ContextCompat.getColor(context, R.color.entity_filters_toggle_unselected_color)
        entityFiltersDividerColor = ContextCompat.getColor(context, R.color.entity_filters_toggle_divider_color)

        // Chip colours come as background, border and text for the unselected state, then the same
        // three for the selected state.
        entityFiltersChipUnselectedBgColor = ContextCompat.getColor(context, R.color.entity_filters_chip_unselected_bg_color)
        entityFiltersChipUnselectedBorderColor = ContextCompat.getColor(context, R.color.entity_filters_chip_unselected_border_color)
        entityFiltersChipUnselectedTextColor = ContextCompat.getColor(context, R.color.entity_filters_chip_unselected_text_color)
        entityFiltersChipSelectedBgColor = ContextCompat.getColor(context, R.color.entity_filters_chip_selected_bg_color)
        entityFiltersChipSelectedBorderColor = ContextCompat.getColor(context, R.color.entity_filters_chip_selected_border_color)
        entityFiltersChipSelectedTextColor = ContextCompat.getColor(context, R.color.entity_filters_chip_selected_text_color)
    }
}
