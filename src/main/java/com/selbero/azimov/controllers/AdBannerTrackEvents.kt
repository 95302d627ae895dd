package com.selbero.azimov.controllers

import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.analytics2.domain.TrackEvent

/**
 * An advertising banner of a carousel was shown.
 */
class AdBannerImpressionTrackEvent(banner: Banner) : TrackEvent {
    override val name = "ad_banner_impression.v1"
    override val properties: Map<String, Any?> = bannerProperties(banner)
}

/**
 * An advertising banner of a carousel was tapped.
 */
class AdBannerClickTrackEvent(banner: Banner) : TrackEvent {
    override val name = "ad_banner_click.v1"
    override val properties: Map<String, Any?> = bannerProperties(banner)
}

private fun bannerProperties(banner: Banner): Map<String, Any?> = mapOf(
    "ad_banner_id" to banner.id,
    "ad_banner_link" to banner.linkUrl.orEmpty(),
    "ad_banner_name" to banner.contentDescription.orEmpty(),
)
