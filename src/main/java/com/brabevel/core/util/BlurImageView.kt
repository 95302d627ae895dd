package com.brabevel.core.util

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image drawn blurred (radius [blurRadius] px), used as the backdrop of the full-screen image
 * gallery. The blur is a RenderEffect, so it shows on Android 12 and later; earlier versions draw
 * the image sharp.
 */
class BlurImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var blurRadius: Float = DEFAULT_BLUR_RADIUS
        set(value) {
            field = value
            applyBlur()
        }

    init {
        scaleType = ScaleType.CENTER_CROP
        applyBlur()
    }

    private fun applyBlur() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setRenderEffect(
                if (blurRadius > 0f) RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP) else null
            )
        }
    }

    companion object {
        const val DEFAULT_BLUR_RADIUS = 25f
    }
}
