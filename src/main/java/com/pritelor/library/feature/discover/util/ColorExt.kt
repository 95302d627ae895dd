package com.pritelor.library.feature.discover.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Black or white, whichever reads better on this colour.
 */
fun Color.getContrastingColor(): Color = if (luminance() > 0.5f) Color.Black else Color.White
