/*
 * Builds a Compose Color from a packed color int, with White as the fallback.
 */
package com.pritelor.mediastream.feature.view.util

import androidx.compose.ui.graphics.Color

fun Color.Companion.parseIntColor( colorInt: Int): Color {
    return try {
        Color(colorInt)
    } catch (e: Exception) {
        White
    }
}
