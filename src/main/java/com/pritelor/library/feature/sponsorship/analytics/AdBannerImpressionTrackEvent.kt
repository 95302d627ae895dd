/*
 * Describes one sponsor-banner impression as an analytics event with three string properties under
 * fixed snake_case keys.
 */
package com.pritelor.library.feature.sponsorship.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A sponsor banner of a list was shown.
 */
class AdBannerImpressionTrackEvent(
    locationName: String,
    adBannerLink: String,
    adBannerName: String,
) : TrackEvent {
    override val name = "ad_banner_impression.v1"
    /**
     * All three values are non-null strings, so each key always carries a value.
     */
    override val properties: Map<String, Any?> = mapOf(
        "location_name" to locationName,
        "ad_banner_link" to adBannerLink,
        "ad_banner_name" to adBannerName,
    )
}
