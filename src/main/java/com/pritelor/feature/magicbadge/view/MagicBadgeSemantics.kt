package com.pritelor.feature.magicbadge.view

/**
 * Every field defaults to an empty string, so a caller can set only the descriptions it has and
 * leave the rest blank.
 */
data class MagicBadgeSemantics(
    val attendeeThumbnailContentDescription: String = "",
    val brandViewContentDescription: String = "",

    val brandViewBackgroundVideoUrl: String = "",

    // QR code view content description.
    val qrCodeContentDescription: String = "",

    // Button to scan a badge
    val scanBadgeButton: String = "",
)
