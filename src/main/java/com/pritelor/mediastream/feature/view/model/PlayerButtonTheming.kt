/*
 * Optional play and pause drawables for the player buttons, each null by default.
 */
package com.pritelor.mediastream.feature.view.model

import android.graphics.drawable.Drawable

data class PlayerButtonTheming(
    val playButton: Drawable? = null,
    val pauseButton: Drawable? = null
)
