package com.brabevel.core.util.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Returns a [Drawable] with the specified tint color applied to it.
 *
 * @param drawableResId The resource ID of the drawable to retrieve.
 * @param tintColor The color to apply as the tint.
 * @return The tinted [Drawable], or `null` if the drawable is not found.
 */
internal fun Context.getDrawableWithTintColor(
    drawableResId: Int,
    tintColor: Int
): Drawable? {
    val drawable = ContextCompat.getDrawable(this, drawableResId)
    // Unlike tintDrawable, tintColor is a color value here, not a resource ID.
    return drawable?.apply {
        // Apply the tint color
        DrawableCompat.setTint(DrawableCompat.wrap(this), tintColor)
    }
}

/**
 * Tints the given [Drawable] with the specified color resource.
 *
 * @param drawable The [Drawable] to tint.
 * @param color The color resource ID to apply as the tint.
 */
internal fun Context.tintDrawable(drawable: Drawable, color: Int) {
    // Tint goes on the wrapped copy; if wrap returns a new object, the caller's drawable may not
    // show it.
    DrawableCompat.setTint(
        DrawableCompat.wrap(drawable),
        ContextCompat.getColor(this, color)
    )
}
