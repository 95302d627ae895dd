package com.pritelor.library.feature.discover.view.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pritelor.library.feature.schedule.R

/** The Material text styles of the library's Compose screens (Material's defaults). */
val typography = Typography()

/** Small and medium components get 4dp corners, large ones stay square. */
val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)

/** The Discover screens' regular text face (Readex Pro). */
val defaultFontFamily = FontFamily(Font(R.font.readex_pro_regular))

/** The face of the Discover screens' titles and headers (Readex Pro medium). */
val boldFontFamily = FontFamily(Font(R.font.readex_pro_medium, FontWeight.Bold))

/**
 * The Material theme the Discover composables are drawn in: the library's typography and shapes.
 */
@Composable
fun DiscoverScreenTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        typography = typography,
        shapes = shapes,
        content = content
    )
}
