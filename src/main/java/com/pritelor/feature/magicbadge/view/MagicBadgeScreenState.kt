package com.pritelor.feature.magicbadge.view

import androidx.compose.ui.graphics.Color

import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.parseIntColor
import com.pritelor.feature.theme.ConnectTheme

class MagicBadgeScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {
    /**
     * Colors are parsed once when the state is built; later theme changes are not reflected. The
     * lottie slot is always null here.
     */
    val magicBadgeTheming = MagicBadgeTheming(
        backgroundColor = Color.parseIntColor(theme.magicBadgeBackgroundColor),
        cardColor = Color.parseIntColor(theme.magicBadgeCardBackgroundColor),
        attendeeDetailsColorTitle = Color.parseIntColor(theme.magicBadgeAttendeeDetailsTitleColor),
        attendeeDetailsColorSubtitle = Color.parseIntColor(theme.magicBadgeAttendeeDetailsSubtitleColor),
        foregroundImage = theme.magicBadgeForegroundImage,
        lottie = null
    )

    /**
     * Semantic strings are resolved eagerly into plain values so composables read them without
     * calling back into ConnectSemantics.
     */
    val magicBadgeSemantics = MagicBadgeSemantics(
        magicBadgeAttendeeThumbnailContentDescription = semantics.magicBadgeAttendeeThumbnailContentDescription(),
        magicBadgeBrandViewContentDescription = semantics.magicBadgeBrandViewContentDescription(),
        magicBadgeBrandViewBackgroundVideoUrl = semantics.magicBadgeBrandViewBackgroundVideoUrl(),
        magicBadgeQrCodeContentDescription = semantics.magicBadgeQrCodeContentDescription(),
        magicBadgeScanBadgeButton = semantics.magicBadgeScanBadgeButton(),
    )
}
