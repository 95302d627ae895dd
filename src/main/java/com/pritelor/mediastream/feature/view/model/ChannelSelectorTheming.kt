/*
 * Holds the channel selector text color, transparent unless set, plus optional channel and
 * selection-indicator drawables.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

data class ChannelSelectorTheming(
    val textColor         : Color = Color.Transparent,
    val channelIcon       : Drawable? = null,
    val selectIndicator   : Drawable? = null
)
