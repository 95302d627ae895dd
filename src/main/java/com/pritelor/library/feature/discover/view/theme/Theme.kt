package com.pritelor.library.feature.discover.view.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.ui.unit.dp

/** The Material text styles of the library's Compose screens (Material's defaults). */
val typography = Typography()

/** Small and medium components get 4dp corners, large ones stay square. */
val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
