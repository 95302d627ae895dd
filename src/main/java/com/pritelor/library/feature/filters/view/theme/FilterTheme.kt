/*
 * Declares the colours and drawables that the filter screens and the schedule's filter buttons
 * read. Colours are plain Int values, except where a ColorStateList lets the colour follow the
 * view's state, as for checked chips. Drawables are resolved against a context passed in. The on
 * and off setters style a given view directly.
 */
package com.pritelor.library.feature.filters.view.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View

/**
 * The colors and drawables of the filter screen, its chips and the schedule's filter buttons.
 */
interface FilterTheme {
    val backgroundColor: Int
    val closeButtonColor: Int
    val navbarTitleColor: Int
    val navbarResetColor: Int
    val sectionHeaderColor: Int
    val filterListItemTextColor: Int
    val timeSliderFontColor: Int
    val chipCounterTextColor: Int
    val selectAllCheckBoxTitle: Int
    val applyButtonBackgroundColor: Int
    val applyButtonTextColor: Int
    val expanderColorClosed: Int
    val expanderColorOpen: Int
    val filterHeaderBackgroundColor: Int
    val radioButtonOptionSelected: Int
    val radioButtonOptionUnselected: Int
    val filterButtonStrokeColor: Int
    val filterButtonActiveColor: Int
    val filterButtonTextColor: Int
    val filterButtonActiveTextColor: Int
    /**
     * This is the one property given as a ColorStateList, so the icon colour can follow the
     * button's state.
     */
    val filterButtonIconColor: ColorStateList
    val filterContainerBackgroundColor: Int
    val filterButtonBackgroundColor: Int
    val clearButtonTextColor: Int
    val clearButtonBackgroundColor: Int
    val clearButtonBorderColor: Int

    /**
     * FilterChipGroup sets these three on each chip it adds, as its background, stroke and text
     * colours.
     */
    fun getChipBackground(): ColorStateList
    fun getChipBorder(): ColorStateList
    fun getChipText(): ColorStateList
    fun getSelectAllColor(): ColorStateList
    /**
     * The drawable getters take a context to resolve resources and may return null.
     */
    fun getTimeSliderThumbDrawable(context: Context): Drawable?
    fun getTimeSliderTrackDrawable(context: Context): Drawable?
    fun getTimeSliderRangeDrawable(context: Context): Drawable?
    fun getCheckListItemDrawable(context: Context): Drawable?
    fun getFilterButtonOnDrawable(context: Context): Drawable?
    fun getFilterButtonDrawable(context: Context): Drawable?
    fun setFilterOnTheme(filterView: View, activity: Activity)
    /**
     * The on and off setters style a view in place, for a filter button and for an easy-filter
     * chip, with the activity passed along.
     */
    fun setFilterOffTheme(filterView: View, activity: Activity)
    fun setEasyFilterOnTheme(easyFilter: View, activity: Activity)
    fun setEasyFilterOffTheme(easyFilter: View, activity: Activity)
}
