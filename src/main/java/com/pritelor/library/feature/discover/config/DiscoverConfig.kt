package com.pritelor.library.feature.discover.config

import com.pritelor.config.CONFIG
import com.pritelor.library.feature.schedule.R
import com.pritelor.ui.theming.config.ThemingConfig
import com.selbero.azimov.Settings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

/**
 * Discover settings of the event.
 */
interface DiscoverConfig {
    /** The Discover service; falls back to the sponsorship service like Today does. */
    fun serviceBaseUrl(): HttpUrl

    /** How long a cached Discover screen is used before the service is asked again. */
    fun refreshIntervalMilliseconds(): Long

    /** Whether the welcome image gets a gradient layer. */
    fun transparencyLayerEnabled(): Boolean

    fun layerTopOpacityValue(): Float

    fun layerBottomOpacityValue(): Float
}

open class DefaultDiscoverConfig(
    protected val themingConfig: ThemingConfig
) : DiscoverConfig {
    override fun serviceBaseUrl(): HttpUrl =
        (Settings.getString("CONFIG_discover_service_base_url")
            ?: Settings.requireString(
                "CONFIG_sponsorship_service_base_url",
                R.string.CONFIG_sponsorship_service_base_url
            )).toHttpUrl()

    override fun refreshIntervalMilliseconds(): Long =
        TimeUnit.SECONDS.toMillis(Settings.getLong("CONFIG_discover_refresh_interval_seconds", CONFIG.syncDelaySeconds().toLong()))

    override fun transparencyLayerEnabled(): Boolean =
        Settings.getBoolean("CONFIG_discover_welcome_transparency_layer_enabled", false)

    override fun layerTopOpacityValue(): Float = Settings.getFloat("CONFIG_discover_welcome_layer_top_opacity", 0.0f)

    override fun layerBottomOpacityValue(): Float = Settings.getFloat("CONFIG_discover_welcome_layer_bottom_opacity", 0.6f)
}

/**
 * Attendee-journey checklist settings.
 */
interface AttendeeJourneyChecklistConfig {
    /** The attendee-journey service. */
    fun serviceBaseUrl(): HttpUrl

    /** How long the cached checklist is used before the service is asked again. */
    fun refreshIntervalMilliseconds(): Long
}

open class DefaultAttendeeJourneyChecklistConfig(
    protected val discoverConfig: DiscoverConfig
) : AttendeeJourneyChecklistConfig {
    override fun serviceBaseUrl(): HttpUrl =
        Settings.getString("CONFIG_attendee_journey_service_base_url")?.toHttpUrl() ?: discoverConfig.serviceBaseUrl()

    override fun refreshIntervalMilliseconds(): Long = discoverConfig.refreshIntervalMilliseconds()
}
