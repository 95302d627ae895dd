package com.pritelor.ui.composables.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The Material 3 theme of the app's Compose screens: Material's light colours, its text styles in
 * the app's fonts (the screens give their own colours from their theming).
 */
@Composable
fun Material3Theme(content: @Composable () -> Unit) {
    val base = Typography()
    MaterialTheme(
        colorScheme = lightColorScheme(),
        typography = base.copy(
            bodyLarge = base.bodyLarge.copy(fontFamily = defaultFontFamily),
            bodyMedium = base.bodyMedium.copy(fontFamily = defaultFontFamily),
            bodySmall = base.bodySmall.copy(fontFamily = defaultFontFamily),
            labelLarge = base.labelLarge.copy(fontFamily = boldFontFamily),
            titleLarge = base.titleLarge.copy(fontFamily = boldFontFamily),
            titleMedium = base.titleMedium.copy(fontFamily = boldFontFamily),
        ),
        content = content
    )
}
