/*
 * Holds captions text and background colors, transparent unless set, plus an optional expand icon
 * drawable.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

data class CaptionsTheming(
    val textColor             : Color = Color.Transparent,
    val backgroundColor       : Color = Color.Transparent,
    val captionsExpandIcon    : Drawable? = null
)
