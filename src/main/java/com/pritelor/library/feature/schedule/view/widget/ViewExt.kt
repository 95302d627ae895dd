package com.pritelor.library.feature.schedule.view.widget

import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Sets the gradient direction from an angle in degrees, as the drawable XML `angle` attribute
 * does: 0 is left to right, 90 bottom to top; the angle is taken in steps of 45.
 */
fun GradientDrawable.angle(angle: Int) {
    orientation = when (((angle % 360) + 360) % 360 / 45) {
        0 -> GradientDrawable.Orientation.LEFT_RIGHT
        1 -> GradientDrawable.Orientation.BL_TR
        2 -> GradientDrawable.Orientation.BOTTOM_TOP
        3 -> GradientDrawable.Orientation.BR_TL
        4 -> GradientDrawable.Orientation.RIGHT_LEFT
        5 -> GradientDrawable.Orientation.TR_BL
        6 -> GradientDrawable.Orientation.TOP_BOTTOM
        else -> GradientDrawable.Orientation.TL_BR
    }
}
