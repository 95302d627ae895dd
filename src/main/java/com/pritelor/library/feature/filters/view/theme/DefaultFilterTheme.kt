/*
 * Supplies the colors and drawables for the filters screen and the schedule filter buttons,
 * resolving every color once when the object is built. Many colors go through
 * colorFromDbThenLocal. It prefers a database color stored under the resource's entry name, then a
 * shared database brand color, then the bundled resource color. Other colors read only the
 * resource. The getters build ColorStateLists and StateListDrawables from these stored values, and
 * the set*Theme methods paint given views for a filter's on and off states. Subclasses may
 * override the protected open colors, which the drawable getters read on each call.
 */
package com.pritelor.library.feature.filters.view.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.pritelor.library.feature.schedule.R
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.model.Theme

/**
 * All color properties are filled in the constructor from this Context; methods that load
 * drawables or dimensions take their own Context or Activity instead.
 */
open class DefaultFilterTheme(context: Context): FilterTheme {

    companion object {
        /**
         * Resolution order for one color: the database entry named after the resource, then the
         * caller's fallback, then the resource itself. For closeButtonColor, a database entry
         * under the close-button resource's name wins; without one, primaryColorFromDb is used; if
         * that is also null, the bundled resource color is returned.
         */
        fun colorFromDbThenLocal(context: Context, @ColorRes colorResource: Int, fallback: Int?): Int {
            val dbColor = Theme.getColor(context, Theme.getResourceEntryName(colorResource), false)
            if(dbColor != null) {
                return dbColor
            }
            if(fallback != null) {
                return fallback
            }
            return Theme.getColor(context, colorResource)
        }
    }

    /**
     * These base database colors are null when the database has no such entry, and then they
     * simply pass no fallback on. Kotlin runs property initializers top to bottom, so they must
     * stay above the properties that use them.
     */
    protected val primaryColorFromDb = Theme.getColor(context, "filters_primary_color", false)
    protected val secondaryColorFromDb = Theme.getColor(context, "filters_secondary_color", false)
    protected val tertiaryColorFromDb = Theme.getColor(context, "filters_secondary_color", false)
    protected val darkGrayColorFromDb = Theme.getColor(context, "filters_dark_gray", false)
    protected val lightGrayColorFromDb = Theme.getColor(context, "filters_light_gray", false)

    /**
     * Reads only the bundled resource color, so no database entry can change it. The same holds
     * for every property below that calls Theme.getColor directly.
     */
    override val backgroundColor: Int = Theme.getColor(context, R.color.filters_background_color)

    override val closeButtonColor: Int = colorFromDbThenLocal(context, R.color.filters_close_button_color, primaryColorFromDb)

    override val navbarTitleColor: Int = Theme.getColor(context, R.color.filters_navbar_title_color)

    override val navbarResetColor: Int = colorFromDbThenLocal(context, R.color.filters_reset_text_color, secondaryColorFromDb)

    override val sectionHeaderColor: Int = Theme.getColor(context, R.color.filters_section_header_text_color)

    override val filterListItemTextColor: Int = Theme.getColor(context, R.color.filters_list_item_text_color)

    override val timeSliderFontColor: Int = Theme.getColor(context, R.color.filters_time_slider_font_color)

    override val chipCounterTextColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_count_text_color, secondaryColorFromDb)

    override val selectAllCheckBoxTitle: Int = Theme.getColor(context, R.color.filters_list_item_text_color)

    override val applyButtonBackgroundColor: Int = Theme.getColor(context, R.color.filter_show_sessions_button_bg_color)
    override val applyButtonTextColor: Int = Theme.getColor(context, R.color.filters_apply_button_text_color)

    override val expanderColorClosed: Int = colorFromDbThenLocal(context, R.color.filters_expander_color_closed, lightGrayColorFromDb)

    override val expanderColorOpen: Int = colorFromDbThenLocal(context, R.color.filters_expander_color_open, secondaryColorFromDb)

    protected open val timeSliderUnselectedThumbColor: Int = Theme.getColor(context, R.color.filters_slider_unselected_handle_color)

    protected open val timeSliderUnselectedThumbBorderColor: Int = colorFromDbThenLocal(context, R.color.filters_handle_border_color, primaryColorFromDb)

    protected open val timeSliderSelectedThumbColor: Int = Theme.getColor(context, R.color.filters_slider_selected_handle_color)

    protected open val timeSliderTrackColorTop: Int = Theme.getColor(context, R.color.filters_slider_bg_top_color)

    protected open val timeSliderTrackColorBottom: Int = Theme.getColor(context, R.color.filters_slider_bg_bottom_color)

    protected open val timeSliderRangeColor: Int = colorFromDbThenLocal(context,R.color.filters_slider_selected_range_color, primaryColorFromDb)

    protected open var checkListItemOnColor: Int = colorFromDbThenLocal(context, R.color.filters_list_item_selected_color, secondaryColorFromDb)

    protected open var checkListItemOffColor: Int = Theme.getColor(context, R.color.filters_list_item_unselected_color)

    protected open var chipBackgroundOnColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_selected_bg_color, secondaryColorFromDb)

    protected open var chipBackgroundOffColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_unselected_bg_color, secondaryColorFromDb)

    protected open var chipBorderOnColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_selected_border_color, secondaryColorFromDb)

    protected open var chipBorderOffColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_unselected_border_color, secondaryColorFromDb)

    /**
     * A null fallback means only a database entry under this resource's own name can override the
     * bundled color.
     */
    protected open var chipTextOnColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_selected_text_color, null)

    protected open var chipTextOffColor: Int = colorFromDbThenLocal(context, R.color.filters_pill_unselected_text_color, darkGrayColorFromDb)

    override val filterHeaderBackgroundColor: Int = Theme.getColor(context, R.color.filters_section_header_background_color)

    /**
     * ColorStateList picks the first state set that matches the view's state, so checked views get
     * the first color and all others the second.
     */
    override fun getChipBackground(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                chipBackgroundOnColor,
                chipBackgroundOffColor
            )
        )
    }

    override fun getChipBorder(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                chipBorderOnColor,
                chipBorderOffColor
            )
        )
    }

    override fun getChipText(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                chipTextOnColor,
                chipTextOffColor
            )
        )
    }

    /**
     * These two read only the resources, unlike checkListItemOnColor, so the select-all checkbox
     * can differ from list items when the database recolors them.
     */
    private val checkboxCheckedColor = Theme.getColor(context, R.color.filters_list_item_selected_color)
    private val checkboxUncheckedColor = Theme.getColor(context, R.color.filters_list_item_unselected_color)
    
    override fun getSelectAllColor(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                checkboxCheckedColor,
                checkboxUncheckedColor
            )
        )
    }

    /**
     * Same resources as the checkbox colors above, but a database entry under each resource's name
     * can override them here.
     */
    override val radioButtonOptionSelected: Int =
        colorFromDbThenLocal(context, R.color.filters_list_item_selected_color, null)

    override val radioButtonOptionUnselected: Int =
        colorFromDbThenLocal(context, R.color.filters_list_item_unselected_color, null)

    /**
     * Each copy of the thumb is mutated before it is recolored. Without mutate, the pressed and
     * unpressed copies share constant state from the same resource, and coloring one would recolor
     * the other.
     */
    override fun getTimeSliderThumbDrawable(context: Context): Drawable? {
        // pressed state

        val pressedThumb = ContextCompat.getDrawable(context, R.drawable.filters_layer_list_time_slider_thumb)?.
            mutate() as? LayerDrawable

        // The outline stroke is 1 pixel wide; a layer that is not a GradientDrawable is left
        // uncolored.
        pressedThumb?.findDrawableByLayerId(R.id.thumb_outline)?.let {
            (it as? GradientDrawable)?.setStroke(1, timeSliderSelectedThumbColor)
        }

        pressedThumb?.findDrawableByLayerId(R.id.thumb_fill)?.let {
            // The fill layer is colored through tint, which replaces its color but keeps its
            // shape.
            tint(it, timeSliderSelectedThumbColor)
        }

        // unpressed state
        val unPressedThumb = ContextCompat.getDrawable(context, R.drawable.filters_layer_list_time_slider_thumb)?.
            mutate() as? LayerDrawable

        unPressedThumb?.findDrawableByLayerId(R.id.thumb_outline)?.let {
            (it as? GradientDrawable)?.setStroke(1, timeSliderUnselectedThumbBorderColor)
        }

        unPressedThumb?.findDrawableByLayerId(R.id.thumb_fill)?.let {
            tint(it, timeSliderUnselectedThumbColor)
        }

        // stateful
        val stateList = StateListDrawable()
        // StateListDrawable uses the first matching entry. The empty state set matches every
        // state, so it must be added last as the default, or the pressed thumb would never show.
        stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedThumb)
        stateList.addState(intArrayOf(), unPressedThumb)

        return stateList
    }

    override fun getTimeSliderTrackDrawable(context: Context): Drawable? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.filters_shape_time_slider_track)
            as GradientDrawable

        // The first color is the gradient's start, so the bottom color is the start and the top
        // color the end, along the orientation set in the shape resource. The cast throws if the
        // resource is not a GradientDrawable.
        drawable.colors = intArrayOf(
            timeSliderTrackColorBottom,
            timeSliderTrackColorTop
        )

        return drawable
    }

    override fun getTimeSliderRangeDrawable(context: Context): Drawable? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.filters_shape_time_slider_range)
        // If the resource cannot be loaded, null is returned untinted.
        drawable ?: return drawable

        // Wrapping lets DrawableCompat apply the tint on every supported API level.
        return DrawableCompat.wrap(drawable)
            .apply {
                DrawableCompat.setTint(this, timeSliderRangeColor)
            }
    }

    override fun getCheckListItemDrawable(context: Context): Drawable? {
        val selectedCheckMark = ContextCompat.getDrawable(
            context,
            R.drawable.ic_checkmark_on
        )?.apply { setTint(checkListItemOnColor) }

        val unselectedCheckMark = ContextCompat.getDrawable(
            context,
            R.drawable.ic_checkmark_off
        )?.apply { setTint(checkListItemOffColor) }

        val stateList = StateListDrawable()
        // Checked items show the on checkmark; the empty state set added last covers every other
        // state.
        stateList.addState(intArrayOf(android.R.attr.state_checked), selectedCheckMark)
        stateList.addState(intArrayOf(), unselectedCheckMark)

        return stateList
    }

    fun tint(drawable: Drawable, color: Int) {
        // SRC_IN keeps the drawable's alpha and replaces its color, so transparent areas stay
        // transparent.
        drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
    }

    override val filterButtonStrokeColor: Int = colorFromDbThenLocal(context,
            R.color.schedule_filters_button_stroke_color, null)

    override val filterButtonActiveColor: Int = colorFromDbThenLocal(context,
            R.color.schedule_filters_button_active_color, null)

    override val filterButtonTextColor: Int = colorFromDbThenLocal(context,
        R.color.schedule_filters_button_text_color, null)

    override val filterButtonActiveTextColor: Int = colorFromDbThenLocal(context,
            R.color.schedule_filters_button_active_text_color, null)

    /**
     * Built from the plain button text color, so the icon keeps one color in every state.
     */
    override val filterButtonIconColor: ColorStateList = ColorStateList.valueOf(colorFromDbThenLocal(context,
            R.color.schedule_filters_button_text_color, null))

    /**
     * The view must be a MaterialButton, which is also a TextView, or the casts below throw. Layer
     * 0 of the pressed-state drawable is the filled, bordered container and layer 1 the
     * active-colored fill.
     */
    override fun setFilterOnTheme(filterView: View, activity: Activity) {
        val wrapper = ContextCompat.getDrawable(activity, R.drawable.filter_button_pressed_state)
            as LayerDrawable
        val container = wrapper.getDrawable(0) as GradientDrawable
        container.setColor(filterButtonBackgroundColor)
        val rim = wrapper.getDrawable(0) as GradientDrawable
        // The border width comes from a dimension resource in pixels and is shared with the off
        // state and easy filters.
        rim.setStroke(activity.resources.getDimensionPixelSize(R.dimen.schedule_filters_button_border_width),
                filterButtonStrokeColor)
        val filling = wrapper.getDrawable(1) as GradientDrawable
        filling.setColor(filterButtonActiveColor)
        filterView.background = wrapper
        (filterView as TextView).setTextColor(filterButtonTextColor)
        (filterView as MaterialButton).setIconTint(ColorStateList.valueOf(filterButtonTextColor))
    }

    /** The filter button's pressed-state background as [setFilterOnTheme] themes it (the action-bar item's icon). */
    override fun getFilterButtonOnDrawable(context: Context): Drawable? {
        // Returns null if the resource is missing or is not a LayerDrawable. It is mutated so that
        // recoloring this icon does not change other drawables loaded from the same resource.
        val wrapper = ContextCompat.getDrawable(context, R.drawable.filter_button_pressed_state)?.mutate() as? LayerDrawable
            ?: return null
        (wrapper.getDrawable(0) as GradientDrawable).apply {
            setColor(filterButtonBackgroundColor)
            setStroke(context.resources.getDimensionPixelSize(R.dimen.schedule_filters_button_border_width), filterButtonStrokeColor)
        }
        (wrapper.getDrawable(1) as GradientDrawable).setColor(filterButtonActiveColor)
        return wrapper
    }

    /** The filter button's background as [setFilterOffTheme] themes it (the action-bar item's icon). */
    override fun getFilterButtonDrawable(context: Context): Drawable? {
        // Same layer 0 coloring as the pressed variant, with no active fill layer, to match
        // setFilterOffTheme.
        val wrapper = ContextCompat.getDrawable(context, R.drawable.filter_button_not_pressed_state)?.mutate() as? LayerDrawable
            ?: return null
        (wrapper.getDrawable(0) as GradientDrawable).apply {
            setColor(filterButtonBackgroundColor)
            setStroke(context.resources.getDimensionPixelSize(R.dimen.schedule_filters_button_border_width), filterButtonStrokeColor)
        }
        return wrapper
    }

    /**
     * Like setFilterOnTheme without the active fill, and with the same rule that the view must be
     * a MaterialButton.
     */
    override fun setFilterOffTheme(filterView: View, activity: Activity) {
        val wrapper = ContextCompat.getDrawable(activity, R.drawable.filter_button_not_pressed_state)
            as LayerDrawable
        val container = wrapper.getDrawable(0) as GradientDrawable
        container.setColor(filterButtonBackgroundColor)
        val rim = wrapper.getDrawable(0) as GradientDrawable
        rim.setStroke(activity.resources.getDimensionPixelSize(R.dimen.schedule_filters_button_border_width),
                filterButtonStrokeColor)
        filterView.background = wrapper
        (filterView as TextView).setTextColor(filterButtonTextColor)
        (filterView as MaterialButton).iconTint = ColorStateList.valueOf(filterButtonTextColor)
    }

    override val filterContainerBackgroundColor: Int = Theme.getColor(context,
        R.color.schedule_tab_container_background_color)

    /**
     * The methods above read this, but they only run after construction, when it is already set.
     */
    override val filterButtonBackgroundColor: Int = colorFromDbThenLocal(context,
            R.color.schedule_filters_button_background_color, null)

    override val clearButtonTextColor: Int = colorFromDbThenLocal(context,
        R.color.filters_clear_button_text_color, null)

    override val clearButtonBackgroundColor: Int = colorFromDbThenLocal(context,
        R.color.filters_clear_button_background_color, null)

    override val clearButtonBorderColor: Int = colorFromDbThenLocal(context,
        R.color.filters_clear_button_border_color, null)

    /**
     * Themes one easy-filter category chip: fill and optional border go on the shared background
     * shape, and text and chevron take textColor.
     */
    fun commonSetEasyFilterTheme(easyFilter: View, activity: Activity, fillColor: Int,
            textColor: Int, hideStroke: Boolean) {
        val background = ContextCompat.getDrawable(activity,
            R.drawable.easy_filter_category_button_background) as GradientDrawable
        // A width of 0 removes the border. The stroke color is passed anyway, so the border
        // reappears with the right color when the width is non-zero.
        background.setStroke(
            if (!hideStroke) activity.resources.getDimensionPixelSize(
                R.dimen.schedule_filters_button_border_width
            ) else 0,
            filterButtonStrokeColor
        )
        background.setColor(fillColor)
        easyFilter.background = background
        // The label and chevron are looked up by id and skipped if absent, so layouts without a
        // chevron still work.
        easyFilter.findViewById<TextView>(R.id.label)?.setTextColor(textColor)
        easyFilter.findViewById<ImageView>(R.id.down_chevron)?.setColorFilter(textColor)
    }

    /**
     * The active state uses the active fill and text colors with no border, so the filled chip has
     * no outline.
     */
    override fun setEasyFilterOnTheme(easyFilter: View, activity: Activity) {
        commonSetEasyFilterTheme(easyFilter, activity, filterButtonActiveColor,
            filterButtonActiveTextColor, true)
    }

    /**
     * The inactive state keeps the border, so a chip filled with the plain background color still
     * shows an outline.
     */
    override fun setEasyFilterOffTheme(easyFilter: View, activity: Activity) {
        commonSetEasyFilterTheme(easyFilter, activity, filterButtonBackgroundColor,
            filterButtonTextColor, false)
    }
}
