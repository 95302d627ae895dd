/*
 * Gives the Today feature its service base URL and its cache staleness limit. Both methods are
 * open so they can be overridden.
 */
package com.pritelor.library.feature.today

import com.pritelor.config.CONFIG
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

open class TodayConfig {
    /**
     * Uses the Today-specific setting if it is present; otherwise uses the required sponsorship
     * URL setting, which has a string resource as its default. toHttpUrl throws if the value is
     * not a valid http or https URL.
     */
    open fun serviceBaseUrl(): HttpUrl =
        (Settings.getString("CONFIG_today_service_base_url")
            ?: Settings.requireString(
                "CONFIG_sponsorship_service_base_url",
                R.string.CONFIG_sponsorship_service_base_url
            )).toHttpUrl()

    /**
     * The age is given as a pair in seconds; for example, a sync delay of 300 gives (300,
     * SECONDS).
     */
    open fun maxStaleAge(): Pair<Int, TimeUnit> {
        return CONFIG.syncDelaySeconds().toInt() to TimeUnit.SECONDS
    }
}
