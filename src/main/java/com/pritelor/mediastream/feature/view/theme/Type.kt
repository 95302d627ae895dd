package com.pritelor.mediastream.feature.view.theme

import androidx.compose.ui.text.font.FontFamily

/** Material 3's default type scale, used by [MediaStreamScreenTheme]. */
val Typography = androidx.compose.material3.Typography()

/** Font family of the bold titles; the texts set the bold weight themselves. */
val boldFontFamily: FontFamily = FontFamily.Default
