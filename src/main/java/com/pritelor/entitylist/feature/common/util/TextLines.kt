package com.pritelor.entitylist.feature.common.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

/**
 * How many lines a row text may take before it is cut: two at ordinary font sizes, more as the
 * user's font scale grows, so large text is not cut after a word or two.
 */
@Composable
fun maxLinesForText(): Int {
    val fontScale = LocalDensity.current.fontScale
    return when {
        fontScale >= 1.8f -> 4
        fontScale >= 1.3f -> 3
        else -> 2
    }
}
