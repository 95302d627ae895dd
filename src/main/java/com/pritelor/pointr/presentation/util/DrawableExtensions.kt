package com.pritelor.pointr.presentation.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Side of a TextView's text where [setDrawableColor] puts its drawable (relative, so it follows
 * the layout direction).
 */
enum class DrawablePosition {
    START,
    TOP,
    END,
    BOTTOM
}

/**
 * Fills a background drawable with [color], keeping its shape: shapes and gradients get the new
 * fill colour, plain colour drawables the new colour, anything else is tinted. A missing drawable
 * is left alone.
 */
fun Drawable?.changeDrawableBackgroundColor(@ColorInt color: Int) {
    when (val drawable = this?.mutate()) {
        null -> Unit
        is GradientDrawable -> drawable.setColor(color)
        is ShapeDrawable -> drawable.paint.color = color
        is ColorDrawable -> drawable.color = color
        else -> DrawableCompat.setTint(drawable, color)
    }
}

@JvmName("changeBackgroundColorOf")
fun changeDrawableBackgroundColor(drawable: Drawable?, @ColorInt color: Int) =
    drawable.changeDrawableBackgroundColor(color)

/**
 * Puts the drawable [drawableRes], tinted with [color], at [position] of the text; the other
 * sides keep their drawables.
 */
fun TextView.setDrawableColor(
    context: Context,
    @DrawableRes drawableRes: Int,
    @ColorInt color: Int,
    position: DrawablePosition
) {
    val drawable = ContextCompat.getDrawable(context, drawableRes)?.mutate()?.let {
        DrawableCompat.wrap(it).also { wrapped -> DrawableCompat.setTint(wrapped, color) }
    }
    val current = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        if (position == DrawablePosition.START) drawable else current[0],
        if (position == DrawablePosition.TOP) drawable else current[1],
        if (position == DrawablePosition.END) drawable else current[2],
        if (position == DrawablePosition.BOTTOM) drawable else current[3]
    )
}
