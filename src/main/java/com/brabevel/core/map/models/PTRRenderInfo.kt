package com.brabevel.core.map.models

/**
 * What the blue dot renderer draws in the next frame, and where.
 */
data class PTRRenderInfo(
    val shouldShowBlueDot: Boolean,
    val shouldShowAccuracyCircle: Boolean,
    val shouldShowHeadingArrow: Boolean,
    val componentInfo: PTRRenderComponentInfo?
)
