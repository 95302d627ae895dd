package com.pritelor.library.feature.discover.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Black or white, whichever reads better on this colour.
 */
fun Color.getContrastingColor(): Color = if (luminance() > 0.5f) Color.Black else Color.White

/**
 * A colour int of the theme (ARGB, as Android colours are) as a Compose colour.
 */
fun parseColor(color: Int): Color = Color(color)

@JvmName("parseColorOf")
fun Int.parseColor(): Color = parseColor(this)

/**
 * A colour written as `#RRGGBB` or `#AARRGGBB` (android.graphics.Color's notation); other text
 * throws IllegalArgumentException.
 */
fun Color.Companion.parseColor(hexColor: String): Color = Color(android.graphics.Color.parseColor(hexColor))
