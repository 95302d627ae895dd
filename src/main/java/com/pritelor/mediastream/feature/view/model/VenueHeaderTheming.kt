package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color

/** Theming for the venue header view */
data class VenueHeaderTheming constructor(
    val backgroundColor: Color = Color.Transparent,
    val separatorColor: Color = Color.Transparent,
    val textColor: Color = Color.Transparent,
    val actionColor: Color = Color.Transparent,
    val actionIndicator: Drawable? = null,
    var placeholderImage: Drawable? = null
)
