/*
 * Reads the side-menu colours and text size from resources once, when the theme is built;
 * subclasses may override any value.
 */
package com.pritelor.core.navigation.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.selbero.azimov.R

/**
 * Colours and text size of the side menu, read from resources.
 */
open class DrawerMenuTheme(context: Context) {
    /**
     * Pixels divided by scaled density give sp, the unit TextView.textSize takes, e.g. 48 px at
     * 3.0 gives 16.
     */
    open val textSize: Float = context.resources.getDimension(R.dimen.core_menu_text_size) /
            context.resources.displayMetrics.scaledDensity
    open val textColor: Int = ContextCompat.getColor(context, R.color.core_menu_text)
    open val sectionTextColor: Int = ContextCompat.getColor(context, R.color.core_menu_section_text)
    open val backgroundColor: Int = ContextCompat.getColor(context, R.color.core_menu_background)
    open val sectionBackgroundColor: Int = ContextCompat.getColor(context, R.color.core_menu_section_background)
}
