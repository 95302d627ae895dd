package com.brabevel.core.util.extensions

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * Animates the color change of an [ImageView].
 *
 * @param startColor The starting color.
 * @param endColor The ending color.
 * @param duration The duration of the animation in milliseconds.
 */
internal fun ImageView.animateColorChange(
    startColor: Int,
    endColor: Int,
    duration: Long = 500
) {
    // ofArgb interpolates each channel, alpha included, so fading between opaque colors never
    // passes through transparency.
    val colorAnimation = ValueAnimator.ofArgb(startColor, endColor)
    colorAnimation.duration = duration

    colorAnimation.addUpdateListener { animator ->
        val animatedColor = animator.animatedValue as Int
        // setColorFilter uses SRC_ATOP, so the image's alpha shape is kept and only its color is
        // replaced.
        setColorFilter(animatedColor)
    }
    colorAnimation.start()
}
