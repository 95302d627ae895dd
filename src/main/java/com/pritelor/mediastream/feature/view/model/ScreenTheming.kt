package com.pritelor.mediastream.feature.view.model

import androidx.compose.ui.graphics.Color

/** Theming for the screen */
data class ScreenTheming constructor(
    val backgroundColor: Color = Color.Transparent
)
