/*
 * Scales content uniformly by the larger of the width and height ratios, so it covers the
 * destination and may overflow it on one axis.
 */
package com.pritelor.mediastream.feature.view.components

import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.geometry.Size
import kotlin.math.max

internal class MaxContentScale : ContentScale {
    override fun computeScaleFactor(srcSize: Size, dstSize: Size): ScaleFactor {
        // For example, a 100x50 source in a 200x200 destination gives ratios 2 and 4, so it scales
        // by 4 to 400x200.
        val max = max(
            a = dstSize.width / srcSize.width,
            b = dstSize.height / srcSize.height
        )
        return ScaleFactor(max, max)
    }
}
