/*
 * Holds the colors, drawables, font families and text sizes for the entity list screen, its
 * segmented control, its filter bar and its filters view, exposing each one as a mutable property
 * of EntityListTheme. Every property starts at a placeholder: 0 for colors and the navbar title
 * size, null for icons, a preset font family, or TextUnit.Unspecified for text sizes. A property
 * gets its real value only when loadResources runs, which reads colors through Theme, icons by
 * drawable name, and font styles through Settings and customFont. loadResources must therefore be
 * called with a Context before any consumer reads the properties, and calling it again reassigns
 * every property.
 */
package com.pritelor.entitylist.feature.entitylist.theme

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pritelor.ui.composables.theme.boldFontFamily
import com.pritelor.ui.composables.theme.customFont
import com.pritelor.ui.composables.theme.defaultFontFamily
import com.selbero.azimov.R
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

/**
 * Open, and overriding members stay open by default, so a subclass can replace single properties
 * or loadResources; because every property is a var, callers can also overwrite values after
 * loading.
 */
open class DefaultEntityListTheme : EntityListTheme {

    /**
     * Colors are ARGB ints, and the 0 placeholder is fully transparent, so a view drawn before
     * loadResources runs shows no color instead of failing.
     */
    override var entityListBackgroundColor = 0

    override var entityCellBackgroundColor = 0

    override var entityCellPressedBackgroundColor = 0

    override var emptyTitleTextColor = 0

    override var emptySubTitleTextColor = 0

    override var entityListTitleTextColor = 0

    override var entityListSubTitleTextColor = 0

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

    override var filterIcon: Drawable? = null

    override var entityFiltersBackgroundColor: Int = 0
    
    override var entityFiltersBottomBarButtonsBackgroundColor: Int = 0

    override var entityFiltersBackButtonColor: Int = 0

    override var entityFiltersClearButtonStroke: Int = 0

    override var entityFiltersClearButtonBackground: Int = 0

    override var entityFiltersClearButtonTextColor: Int = 0

    override var entityFiltersResultsButtonStroke: Int = 0

    override var entityFiltersResultsButtonBackground: Int = 0

    override var entityFiltersResultsButtonTextColor: Int = 0

    override var entityFiltersNavbarTitleColor: Int = 0

    /**
     * Unlike the other sizes, this one stays a raw Float from Theme.getDimensionSp without the .sp
     * conversion, so the consumer has to apply the unit itself.
     */
    override var entityFiltersNavbarTitleSize: Float = 0f

    /**
     * The font family placeholders differ: this one and the button and section header styles start
     * bold, while the rest start at defaultFontFamily, until loadResources replaces them.
     */
    override var entityFiltersNavbarTitleTextStyle: FontFamily = boldFontFamily

    override var entityFiltersSectionHeaderBackgroundColor: Int = 0

    override var entityFiltersChipsSectionBackgroundColor: Int = 0

    override var entityFiltersSectionHeaderTextColor: Int = 0

    override var entityFiltersCategoryCounterTextColor: Int = 0

    override var entityFiltersExpanderColor: Int = 0

    override var entityFiltersToggleSelectedColor: Int = 0

    override var entityFiltersToggleUnselectedColor: Int = 0

    override var entityFiltersDividerColor: Int = 0

    override var entityFiltersChipUnselectedBgColor: Int = 0

    override var entityFiltersChipUnselectedBorderColor: Int = 0

    override var entityFiltersChipUnselectedTextColor: Int = 0

    override var entityFiltersChipSelectedBgColor: Int = 0

    override var entityFiltersChipSelectedBorderColor: Int = 0

    override var entityFiltersChipSelectedTextColor: Int = 0

    override var entitySegmentedControlTextStyle: FontFamily = defaultFontFamily

    override var dividerLineColor = 0

    override var entityListCategoryDisplayTextStyle: FontFamily = defaultFontFamily

    override var rowTitleTextStyle: FontFamily = defaultFontFamily

    override var rowSubtitleTextStyle: FontFamily = defaultFontFamily

    override var entityFiltersListItemTextColor = 0

    override var entityFiltersListItemTextStyle: FontFamily = defaultFontFamily
    /**
     * TextUnit.Unspecified lets Compose text use the size from its style if this is read before
     * loadResources has run.
     */
    override var entityFiltersListItemTextSize: TextUnit = TextUnit.Unspecified

    override var entityFiltersActionButtonTextStyle: FontFamily = defaultFontFamily
    override var entityFiltersActionButtonTextSize: TextUnit = TextUnit.Unspecified

    override var entityFiltersButtonTextSize: TextUnit = TextUnit.Unspecified

    override var entityFiltersButtonTextStyle: FontFamily = boldFontFamily

    override var entityFiltersSectionHeaderTextSize: TextUnit = TextUnit.Unspecified

    override var entityFiltersSectionHeaderTextStyle: FontFamily = boldFontFamily

    /**
     * Overwrites each property in place. The Context is used only for color resources and for the
     * row style attributes; drawables, dimensions and integer settings go through Theme and
     * Settings without it.
     */
    override fun loadResources(context: Context) {

        entityListBackgroundColor =
            Theme.getColor(context, R.color.entity_list_feature_background_color)
        entityCellBackgroundColor =
            Theme.getColor(context, R.color.entity_cell_feature_background_color)
        entityCellPressedBackgroundColor =
            Theme.getColor(context, R.color.entity_cell_feature_pressed_background_color)

        emptyTitleTextColor =
            Theme.getColor(context, R.color.entity_list_empty_message_title_textColor)
        emptySubTitleTextColor =
            Theme.getColor(context, R.color.entity_list_empty_message_subtitle_textColor)

        // Two color resources are passed, the list-specific one first and the shared row title
        // color second, and Theme.getColorCascade chooses between them; the subtitle below follows
        // the same pattern with the row subtitle color.
        entityListTitleTextColor = Theme.getColorCascade(
            context,
            R.color.entity_list_title_text_color,
            R.color.row_title_textColor
        )
        entityListSubTitleTextColor = Theme.getColorCascade(
            context,
            R.color.entity_list_subtitle_text_color,
            R.color.row_subtitle_textColor
        )

        // Load the entity list favorite icon.
        entityListFavoriteIcon =
            Theme.getDrawable("entity_list_favorite_icon", false)

        // The lookup by name with false can yield null, so this check retries with btn_favorite_1
        // and true. The property type stays nullable, so consumers still have to handle a missing
        // icon.
        if (entityListFavoriteIcon == null) {
            entityListFavoriteIcon = Theme.getDrawable("btn_favorite_1", true)
        }

        // Load the entity list not favorite icon.
        entityListNotFavoriteIcon =
            Theme.getDrawable("entity_list_not_favorite_icon", false)

        // Same fallback as the favorite icon, with btn_favorite_0 as the second name.
        if (entityListNotFavoriteIcon == null) {
            entityListNotFavoriteIcon = Theme.getDrawable("btn_favorite_0", true)
        }
        // The category tag color reads the category display font color resource, the same styling
        // family as entityListCategoryDisplayTextStyle further down.
        entityListCategoryTagColor =
            Theme.getColor(
                context,
                R.color.entity_list_category_display_font_color
            )

        // Initialize the colors for the segmented control view.
        segmentedControlBackgroundColor =
            Theme.getColor(context, R.color.segmented_control_background_color)
        segmentedControlBorderColor =
            Theme.getColor(context, R.color.segmented_control_border_color)
        segmentedControlUnselectedBackgroundColor =
            Theme.getColor(context, R.color.segmented_control_unselected_background_color)
        segmentedControlUnselectedTextColor =
            Theme.getColor(
                context,
                R.color.segmented_control_unselected_text_color
            )
        segmentedControlSelectedBackgroundColor =
            Theme.getColor(context, R.color.segmented_control_selected_background_color)
        segmentedControlSelectedTextColor =
            Theme.getColor(
                context,
                R.color.segmented_control_selected_text_color
            )

        // Initialize the colors and icons for the filter bar.
        filterBarBackgroundColor =
            Theme.getColor(context, R.color.entity_filter_bar_background_color)
        filterBackgroundColor =
            Theme.getColor(context, R.color.entity_filters_button_background_color)
        filterBorderColor =
            Theme.getColor(context, R.color.entity_filters_button_stroke_color)
        filterTextColor =
            Theme.getColor(context, R.color.entity_filters_button_text_color)
        filterActiveColor =
            Theme.getColor(context, R.color.entity_filters_button_active_color)
        // The filter icon has no fallback name, so it takes whatever this single lookup returns,
        // including null.
        filterIcon = Theme.getDrawable("ic_entity_filters", true)

        // Entity filters view
        entityFiltersBackgroundColor =
            Theme.getColor(context, R.color.entity_filters_background_color)
        entityFiltersBottomBarButtonsBackgroundColor =
            Theme.getColor(
                context,
                R.color.entity_filters_bottom_bar_buttons_background_color
            )
        entityFiltersBackButtonColor =
            Theme.getColor(context, R.color.entity_filters_back_button_color)
        entityFiltersClearButtonStroke =
            Theme.getColor(context, R.color.entity_filters_clear_button_stroke)
        entityFiltersClearButtonBackground =
            Theme.getColor(context, R.color.entity_filters_clear_button_background)
        entityFiltersClearButtonTextColor =
            Theme.getColor(context, R.color.entity_filters_clear_button_text_color)
        entityFiltersResultsButtonStroke =
            Theme.getColor(context, R.color.entity_filters_results_button_stroke)
        entityFiltersResultsButtonBackground =
            Theme.getColor(
                context,
                R.color.entity_filters_results_button_background
            )
        entityFiltersResultsButtonTextColor =
            Theme.getColor(
                context,
                R.color.entity_filters_results_button_text_color
            )
        entityFiltersNavbarTitleColor =
            Theme.getColor(context, R.color.entity_filters_navbar_title_color)
        // The size comes from Theme.getDimensionSp with a string key and a dimen resource, and the
        // result is kept as a Float here.
        entityFiltersNavbarTitleSize = Theme.getDimensionSp(
            "entity_filters_navbar_title_size",
            R.dimen.entity_filters_navbar_title_size
        )
        // Font pattern: Settings.getInt reads an integer under the string key, with the integer
        // resource passed as its second argument, and customFont maps that integer to a
        // FontFamily. The same pattern sets every other settings-driven text style below.
        entityFiltersNavbarTitleTextStyle = customFont(
            Settings.getInt(
                "entity_filters_navbar_title_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_navbar_title_text_style)
            )
        )
        entityFiltersSectionHeaderBackgroundColor =
            Theme.getColor(
                context,
                R.color.entity_filters_section_header_background_color
            )
        entityFiltersChipsSectionBackgroundColor =
            Theme.getColor(
                context,
                R.color.entity_filters_chips_section_background_color
            )
        entityFiltersSectionHeaderTextColor =
            Theme.getColor(
                context,
                R.color.entity_filters_section_header_text_color
            )
        entityFiltersCategoryCounterTextColor =
            Theme.getColor(
                context,
                R.color.entity_filters_category_counter_text_color
            )
        entityFiltersExpanderColor =
            Theme.getColor(context, R.color.entity_filters_expander_color)
        entityFiltersToggleSelectedColor =
            Theme.getColor(context, R.color.entity_filters_toggle_selected_color)
        entityFiltersToggleUnselectedColor =
            Theme.getColor(context, R.color.entity_filters_toggle_unselected_color)
        // This property reads the toggle divider color resource, not a resource named for the
        // filters divider, so editing that resource changes both uses.
        entityFiltersDividerColor =
            Theme.getColor(context, R.color.entity_filters_toggle_divider_color)
        entityFiltersChipUnselectedBgColor =
            Theme.getColor(context, R.color.entity_filters_chip_unselected_bg_color)
        entityFiltersChipUnselectedBorderColor =
            Theme.getColor(context, R.color.entity_filters_chip_unselected_border_color)
        entityFiltersChipUnselectedTextColor =
            Theme.getColor(context, R.color.entity_filters_chip_unselected_text_color)
        entityFiltersChipSelectedBgColor =
            Theme.getColor(context, R.color.entity_filters_chip_selected_bg_color)
        entityFiltersChipSelectedBorderColor =
            Theme.getColor(context, R.color.entity_filters_chip_selected_border_color)
        entityFiltersChipSelectedTextColor =
            Theme.getColor(context, R.color.entity_filters_chip_selected_text_color)

        // Segmented Control Text Style
        entitySegmentedControlTextStyle = customFont(
            Settings.getInt(
                "segmented_control_textStyle",
                Theme.getDimensionIntRes(R.integer.segmented_control_textStyle)
            )
        )

        // Uses the shared divider_line resource rather than one specific to the entity list.
        dividerLineColor =
            Theme.getColor(context, R.color.divider_line)

            // Same settings-driven font pattern, keyed for the category display text style.
            entityListCategoryDisplayTextStyle = customFont(
                Settings.getInt(
                    "entity_list_category_display_textStyle",
                    Theme.getDimensionIntRes(R.integer.entity_list_category_display_textStyle)
                )
            )

        // Passing a one-element attribute array makes index 0 of the TypedArray hold
        // android:textStyle from the row_title style. getInt(0, 0) yields 0 (normal) when the
        // style does not set it, and flag values such as 1 for bold or 3 for bold|italic go
        // straight to customFont.
        val rowTitleTextAppearance =
            context.obtainStyledAttributes(R.style.row_title, intArrayOf(android.R.attr.textStyle))
        rowTitleTextStyle = customFont(
            rowTitleTextAppearance.getInt(
                0,
                0
            )
        )
        // recycle hands the TypedArray back to the framework; it has to come after the getInt call
        // above, and the array must not be read afterwards.
        rowTitleTextAppearance.recycle()

        // Same attribute read as for the row title, taken from the row_subtitle style instead.
        val rowSubtitleTextAppearance =
            context.obtainStyledAttributes(
                R.style.row_subtitle,
                intArrayOf(android.R.attr.textStyle)
            )
        rowSubtitleTextStyle = customFont(
            rowSubtitleTextAppearance.getInt(
                0,
                0
            )
        )
        rowSubtitleTextAppearance.recycle()

        // The second resource is the section header text color, the same resource loaded into
        // entityFiltersSectionHeaderTextColor above, so list items and headers can end up sharing
        // one color.
        entityFiltersListItemTextColor = Theme.getColorCascade(
            context,
            R.color.entity_filters_list_item_text_color,
            R.color.entity_filters_section_header_text_color
        )
        entityFiltersListItemTextStyle = customFont(
            Settings.getInt(
                "entity_filters_list_item_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_list_item_text_style)
            )
        )
        // Theme.getDimensionSp returns a Float, and .sp wraps it as a Compose TextUnit, so for
        // example 16f becomes 16.sp; the other TextUnit sizes below use the same conversion.
        entityFiltersListItemTextSize = Theme.getDimensionSp(
            "entity_filters_list_item_text_size",
            R.dimen.entity_filters_list_item_text_size
        ).sp

        entityFiltersActionButtonTextStyle = customFont(
            Settings.getInt(
                "entity_filters_action_button_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_action_button_text_style)
            )
        )
        entityFiltersActionButtonTextSize = Theme.getDimensionSp(
            "entity_filters_action_button_text_size",
            R.dimen.entity_filters_action_button_text_size
        ).sp

        entityFiltersButtonTextSize = Theme.getDimensionSp(
            "entity_filters_button_text_size",
            R.dimen.entity_filters_button_text_size
        ).sp

        entityFiltersButtonTextStyle = customFont(
            Settings.getInt(
                "entity_filters_button_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_button_text_style)
            )
        )

        entityFiltersSectionHeaderTextSize = Theme.getDimensionSp(
            "entity_filters_section_header_text_size",
            R.dimen.entity_filters_section_header_text_size
        ).sp

        // This is the last assignment, so a subclass that calls super.loadResources first can then
        // overwrite any property without its value being replaced here.
        entityFiltersSectionHeaderTextStyle = customFont(
            Settings.getInt(
                "entity_filters_section_header_text_style",
                Theme.getDimensionIntRes(R.integer.entity_filters_section_header_text_style)
            )
        )
    }
}
