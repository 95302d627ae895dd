package com.pritelor.ui.composables.theme

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily

/** The font of ordinary text in the Compose screens: the app's Readex Pro, as the Connect screens set it. */
val defaultFontFamily: FontFamily = com.pritelor.feature.theme.defaultFontFamily

/** The font of titles and emphasised text. */
val boldFontFamily: FontFamily = com.pritelor.feature.theme.boldFontFamily

/**
 * The font for a style code as the app's settings and integer resources give it: the
 * android.graphics.Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic); other codes give
 * the normal font.
 */
fun customFont(styleCode: Int): FontFamily = when (styleCode) {
    Typeface.BOLD -> boldFontFamily
    Typeface.ITALIC, Typeface.BOLD_ITALIC -> FontFamily(Typeface.defaultFromStyle(styleCode))
    else -> defaultFontFamily
}
