package com.pritelor.analytics2.data.posthog

import com.posthog.PostHogConfig
import com.pritelor.analytics2.data.AnalyticsSettingsConfig
import com.pritelor.analytics2.domain.AnalyticsGetConfigUseCase
import com.selbero.azimov.Settings

/**
 * PostHog as the event's settings set it up: on with [ENABLED], reporting with the project key
 * [KEY] to [HOST] (PostHog's own host when not set); no key, no config.
 */
class PostHogSettings : AnalyticsSettingsConfig, AnalyticsGetConfigUseCase {

    override val isEnabled: Boolean
        get() = Settings.getBoolean(ENABLED, false)

    override suspend fun getConfig(): AnalyticsGetConfigUseCase.Config? =
        Settings.getString(KEY)?.takeIf { it.isNotBlank() }?.let {
            AnalyticsGetConfigUseCase.Config(it, Settings.getString(HOST, PostHogConfig.DEFAULT_HOST))
        }

    companion object {
        const val ENABLED = "CONFIG_analytics_posthog_enabled"
        const val KEY = "CONFIG_analytics_posthog_key"
        const val HOST = "CONFIG_analytics_posthog_host"
    }
}
