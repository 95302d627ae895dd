/*
 * Groups the theming for a details screen: player, button, channel selector, captions selector and
 * captions theming, plus background and text colors.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.compose.ui.graphics.Color

/**
 * Only captionsTheming is var, so it can be swapped after construction; both colors default to
 * transparent.
 */
data class DetailsTheming(
    val playerTheming: PlayerTheming,
    val buttonTheming: PlayerButtonTheming,
    val channelSelectorTheming: ChannelSelectorTheming,
    val captionsSelectorTheming: CaptionsSelectorTheming,
    var captionsTheming: CaptionsTheming,
    val backgroundColor: Color = Color.Transparent,
    val textColor: Color = Color.Transparent,
)
