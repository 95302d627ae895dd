package com.brabevel.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows its image blurred (a box blur over a scaled-down copy, run
 * [BLUR_PASSES] times), used as the frosted background behind the gallery.
 */
class BlurImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // Read through a getter: a layout's image reaches setImageDrawable from the super constructor,
    // before this class's fields are initialised.
    var blurRadius: Int
        get() = radius ?: DEFAULT_RADIUS
        set(value) {
            radius = value
        }
    private var radius: Int? = null

    override fun setImageDrawable(drawable: Drawable?) {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap == null) {
            super.setImageDrawable(drawable)
            return
        }
        super.setImageDrawable(BitmapDrawable(resources, blur(bitmap, blurRadius)))
    }

    companion object {
        const val DEFAULT_RADIUS = 8
        private const val BLUR_PASSES = 3
        private const val DOWN_SCALE = 4

        /**
         * Blurs a copy of [source]: scaled down by [DOWN_SCALE], then [BLUR_PASSES] horizontal and
         * vertical box-blur passes of [radius] pixels (three box passes come close to a Gaussian).
         */
        fun blur(source: Bitmap, radius: Int): Bitmap {
            val width = (source.width / DOWN_SCALE).coerceAtLeast(1)
            val height = (source.height / DOWN_SCALE).coerceAtLeast(1)
            val small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true)
            if (radius < 1) return small
            val pixels = IntArray(width * height)
            small.getPixels(pixels, 0, width, 0, 0, width, height)
            val buffer = IntArray(pixels.size)
            repeat(BLUR_PASSES) {
                boxBlur(pixels, buffer, width, height, radius, true)
                boxBlur(buffer, pixels, width, height, radius, false)
            }
            small.setPixels(pixels, 0, width, 0, 0, width, height)
            return small
        }

        private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) height else width
            val length = if (horizontal) width else height
            for (line in 0 until lines) {
                for (i in 0 until length) {
                    var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                    for (k in (i - radius).coerceAtLeast(0)..(i + radius).coerceAtMost(length - 1)) {
                        val p = if (horizontal) src[line * width + k] else src[k * width + line]
                        a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                        n++
                    }
                    val index = if (horizontal) line * width + i else i * width + line
                    dst[index] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }
    }
}
