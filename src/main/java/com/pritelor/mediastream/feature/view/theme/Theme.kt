/*
 * Wraps content in MaterialTheme with a fixed shape set, shared typography and one of two color
 * schemes. The scheme is chosen by the darkTheme flag, which defaults to the system setting.
 */
package com.pritelor.mediastream.feature.view.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Small and medium components get 4dp rounded corners, while large and extraLarge stay square at
 * 0dp.
 */
val shapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp),
    extraLarge = RoundedCornerShape(0.dp)
)

/**
 * Only primary, primaryContainer and secondary are set, and Material3 defaults fill the remaining
 * roles.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Purple200,
    primaryContainer = Purple700,
    secondary = Teal200,
)

private val LightColorScheme = lightColorScheme(
    primary = Purple500,
    primaryContainer = Purple700,
    secondary = Teal200,
)

/**
 * Passing darkTheme explicitly overrides the system setting, which is useful for previews or
 * forced modes.
 */
@Composable
fun MediaStreamScreenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // For example, isSystemInDarkTheme() returning true selects DarkColorScheme, whose primary is
    // Purple200.
    val colorScheme =
        if (darkTheme) {
            DarkColorScheme
        } else {
            LightColorScheme
        }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        shapes = shapes,
        content = content
    )
}
