/*
 * Resolves the action views' colours from the actions runtime resources on each call.
 */
package com.pritelor.actions.api.view

import android.content.Context
import androidx.annotation.ColorInt
import com.pritelor.actions.runtime.R

/**
 * Colours of the action views, from the actions runtime resources.
 */
open class ActionsTheme {

    /**
     * Every getter is open, so a subclass supplied through ActionComponent's open theme can
     * replace any single colour.
     */
    @ColorInt
    open fun getColor(context: Context): Int = context.getColor(R.color.action_color)

    @ColorInt
    open fun getPendingColor(context: Context): Int = context.getColor(R.color.action_pending_color)

    @ColorInt
    open fun getSelectedTextColor(context: Context): Int = context.getColor(R.color.action_selected_text_color)

    @ColorInt
    open fun getDisabledIconColor(context: Context): Int = context.getColor(R.color.action_disabled_icon_color)

    @ColorInt
    open fun getDisabledTextColor(context: Context): Int = context.getColor(R.color.action_disabled_text_color)

    @ColorInt
    open fun getProgressColor(context: Context): Int = context.getColor(R.color.action_progress_color)
}
