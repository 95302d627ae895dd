/*
 * Supplies fixed colours for filter previews, where there is no event theme. Every colour is a
 * platform Color constant. The chip getters wrap those fields in single-colour lists, the drawable
 * getters return nothing, and the on/off methods only repaint a view's background. None of the
 * members reads the context or activity it is given.
 */
package com.pritelor.library.feature.schedule.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.pritelor.library.feature.filters.view.theme.FilterTheme

/**
 * Fixed filter colours for the easy-filter sheet's previews (no event theme in a preview).
 */
class MockPreviewTheme : FilterTheme {
    /**
     * The active and selected colours are blue; the inactive parts use white, grey or black.
     */
    override val backgroundColor: Int = Color.WHITE
    override val closeButtonColor: Int = Color.DKGRAY
    override val navbarTitleColor: Int = Color.BLACK
    override val navbarResetColor: Int = Color.BLUE
    override val sectionHeaderColor: Int = Color.DKGRAY
    override val filterListItemTextColor: Int = Color.BLACK
    override val timeSliderFontColor: Int = Color.DKGRAY
    override val chipCounterTextColor: Int = Color.BLUE
    override val selectAllCheckBoxTitle: Int = Color.BLACK
    override val applyButtonBackgroundColor: Int = Color.BLUE
    override val applyButtonTextColor: Int = Color.WHITE
    override val expanderColorClosed: Int = Color.LTGRAY
    override val expanderColorOpen: Int = Color.BLUE
    override val filterHeaderBackgroundColor: Int = Color.LTGRAY
    override val radioButtonOptionSelected: Int = Color.BLUE
    override val radioButtonOptionUnselected: Int = Color.GRAY
    override val filterButtonStrokeColor: Int = Color.GRAY
    override val filterButtonActiveColor: Int = Color.BLUE
    override val filterButtonTextColor: Int = Color.BLACK
    override val filterButtonActiveTextColor: Int = Color.WHITE
    /**
     * It has one colour for every state, so the icon keeps the same colour when the button is
     * pressed or checked.
     */
    override val filterButtonIconColor: ColorStateList = ColorStateList.valueOf(Color.BLUE)
    override val filterContainerBackgroundColor: Int = Color.WHITE
    override val filterButtonBackgroundColor: Int = Color.WHITE
    override val clearButtonTextColor: Int = Color.BLUE
    override val clearButtonBackgroundColor: Int = Color.WHITE
    override val clearButtonBorderColor: Int = Color.BLUE

    /**
     * Each chip list holds one colour for all states, taken from the filter-button fields above. A
     * chip therefore looks the same whether it is selected or not.
     */
    override fun getChipBackground(): ColorStateList = ColorStateList.valueOf(filterButtonBackgroundColor)
    override fun getChipBorder(): ColorStateList = ColorStateList.valueOf(filterButtonStrokeColor)
    override fun getChipText(): ColorStateList = ColorStateList.valueOf(filterButtonTextColor)
    override fun getSelectAllColor(): ColorStateList = ColorStateList.valueOf(filterButtonActiveColor)
    /**
     * All drawables are null, so callers get no custom slider, checklist or filter-button images
     * from this theme and must handle null.
     */
    override fun getTimeSliderThumbDrawable(context: Context): Drawable? = null
    override fun getTimeSliderTrackDrawable(context: Context): Drawable? = null
    override fun getTimeSliderRangeDrawable(context: Context): Drawable? = null
    override fun getCheckListItemDrawable(context: Context): Drawable? = null
    override fun getFilterButtonOnDrawable(context: Context): Drawable? = null
    override fun getFilterButtonDrawable(context: Context): Drawable? = null
    /**
     * On and off differ only in the background, blue when active against white when not. The text,
     * the stroke and the activity argument are left untouched.
     */
    override fun setFilterOnTheme(filterView: View, activity: Activity) = filterView.setBackgroundColor(filterButtonActiveColor)
    override fun setFilterOffTheme(filterView: View, activity: Activity) = filterView.setBackgroundColor(filterButtonBackgroundColor)
    /**
     * Easy filters use the same two backgrounds as the filter button.
     */
    override fun setEasyFilterOnTheme(easyFilter: View, activity: Activity) = easyFilter.setBackgroundColor(filterButtonActiveColor)
    override fun setEasyFilterOffTheme(easyFilter: View, activity: Activity) = easyFilter.setBackgroundColor(filterButtonBackgroundColor)
}
