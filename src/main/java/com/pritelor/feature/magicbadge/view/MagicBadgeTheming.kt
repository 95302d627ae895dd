/*
 * Groups the magic badge view's colors and optional foreground drawable into one value.
 */
package com.pritelor.feature.magicbadge.view

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

/**
 * Each color defaults to transparent and the image to null, so copy can override single fields.
 */
data class MagicBadgeTheming(
    val backgroundColor: Color = Color.Transparent,
    val cardBackgroundColor: Color = Color.Transparent,

    val attendeeDetailsTitleColor: Color = Color.Transparent,
    val attendeeDetailsSubtitleColor: Color = Color.Transparent,

    val foregroundImage: Drawable? = null,
    )
