/*
 * Holds colors and an optional icon for the captions selector; any color left unset stays
 * transparent.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

data class CaptionsSelectorTheming(
    val textColor: Color = Color.Transparent,
    val captionsIcon: Drawable? = null,
    val toggleOnColor: Color = Color.Transparent,
    val toggleOffColor: Color = Color.Transparent,
)
