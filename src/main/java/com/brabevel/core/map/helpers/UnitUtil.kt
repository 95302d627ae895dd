package com.brabevel.core.map.helpers

import android.util.DisplayMetrics

/**
 * Unit conversions between density-independent pixels and screen pixels for a given density.
 */
object UnitUtil {
    /** [dp] in pixels on a screen of [densityDpi] dots per inch (160 dpi is 1 px per dp). */
    @JvmStatic
    fun convertDpToPixel(dp: Float, densityDpi: Int): Float =
        dp * (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    /** [px] in dp on a screen of [densityDpi]. */
    @JvmStatic
    fun convertPixelsToDp(px: Float, densityDpi: Int): Float =
        px / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
