/*
 * Turns theme and semantics into fixed screen values once, at construction. Theme colour fields
 * are parsed into Compose Colors, and the semantics text is read through its accessor functions.
 */
package com.pritelor.feature.magicbadge.view

import androidx.compose.ui.graphics.Color

import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.theme.ConnectTheme

class MagicBadgeScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {
    /**
     * Each colour is parsed once here, so this instance does not reflect later theme changes.
     */
    val magicBadgeTheming = MagicBadgeTheming(
        backgroundColor = Color.parseIntColor(theme.magicBadgeBackgroundColor),
        cardBackgroundColor = Color.parseIntColor(theme.magicBadgeCardBackgroundColor),
        attendeeDetailsTitleColor = Color.parseIntColor(theme.magicBadgeAttendeeDetailsTitleColor),
        attendeeDetailsSubtitleColor = Color.parseIntColor(theme.magicBadgeAttendeeDetailsSubtitleColor),
        foregroundImage = theme.magicBadgeForegroundImage
    )

    val magicBadgeSemantics = MagicBadgeSemantics(
        attendeeThumbnailContentDescription = semantics.magicBadgeAttendeeThumbnailContentDescription(),
        brandViewContentDescription = semantics.magicBadgeBrandViewContentDescription(),
        brandViewBackgroundVideoUrl = semantics.magicBadgeBrandViewBackgroundVideoUrl(),
        qrCodeContentDescription = semantics.magicBadgeQrCodeContentDescription(),
        scanBadgeButton = semantics.magicBadgeScanBadgeButton(),
    )
}
