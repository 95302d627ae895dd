/*
 * Immutable set of list colors and optional drawables. Every color defaults to transparent and
 * every drawable to null, and placeholderImage is the only property that can be reassigned after
 * construction.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

data class VenueListTheming(
    val backgroundColor: Color = Color.Transparent,
    val separatorColor: Color = Color.Transparent,
    val textColor: Color = Color.Transparent,
    val rightIndicator: Drawable? = null,
    var placeholderImage: Drawable? = null,
    val messageTextColor: Color = Color.Transparent
)
