package com.pritelor.mediastream.feature.view.model

import androidx.compose.ui.graphics.Color

/** Theming for the refresh button */
data class RefreshButtonTheming constructor(
    val textColor: Color = Color.Transparent,
    val backgroundColor: Color = Color.Transparent
)
