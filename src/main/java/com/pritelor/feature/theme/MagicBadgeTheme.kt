package com.pritelor.feature.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.selbero.azimov.R

/** The Connect screens' fonts: the app's Readex Pro. */
val defaultFontFamily = FontFamily(Font(R.font.readex_pro_regular, FontWeight.Normal))
val boldFontFamily = FontFamily(Font(R.font.readex_pro_medium, FontWeight.Bold))

/**
 * The Material theme the Connect screens draw in; their own colours come from [ConnectTheme]
 * through each screen's state, so only the accents are set here.
 */
@Composable
fun MagicBadgeTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Purple500, secondary = Teal200),
        content = content
    )
}
