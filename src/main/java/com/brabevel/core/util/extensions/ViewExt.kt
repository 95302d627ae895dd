/*
 * Replaces a view's background with a rounded rectangle that has fill and border colors.
 */
package com.brabevel.core.util.extensions

import android.graphics.drawable.GradientDrawable
import android.view.View

import org.maplibre.android.gestures.Utils

fun View.setRoundedBackground(
    backgroundColor: Int,
    borderColor: Int,
    cornerRadius: Float,
    borderWidth: Float
) {
    background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setCornerRadius(Utils.dpToPx(cornerRadius))
        setColor(backgroundColor)
        // The border width is truncated to an Int after conversion, so 4.5 px becomes 4.
        setStroke(Utils.dpToPx(borderWidth).toInt(), borderColor)
    }
}
