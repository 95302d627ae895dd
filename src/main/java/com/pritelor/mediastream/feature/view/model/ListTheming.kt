/*
 * Bundles the button theming, colors and drawables used to draw a list, including a two-color
 * selected background and an animation duration.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

/**
 * Every color defaults to transparent and both drawables to null; placeholderImage and
 * animationDuration stay reassignable, with duration defaulting to 500.
 */
data class ListTheming(
    val buttonTheming: PlayerButtonTheming,
    val backgroundColor: Color = Color.Transparent,
    val separatorColor: Color = Color.Transparent,
    val selectedBackgroundFirstColor: Color = Color.Transparent,
    val selectedBackgroundSecondColor: Color = Color.Transparent,
    val textColor: Color = Color.Transparent,
    val playingIndicator: Drawable? = null,
    var placeholderImage: Drawable? = null,
    var animationDuration: Int = 500,
    val messageTextColor: Color = Color.Transparent
)
