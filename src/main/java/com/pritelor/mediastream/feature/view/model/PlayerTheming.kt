package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

/** Theming for the player view */
data class PlayerTheming constructor(
    val backgroundColor: Color = Color.Transparent,
    val textColor: Color = Color.Transparent,
    val playingIndicator: Drawable? = null,
    var placeholderImage: Drawable? = null
)
