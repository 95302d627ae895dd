package com.pritelor.screen.tos

import com.selbero.azimov.Settings

/**
 * The terms-of-use settings: whether users must accept them, and where they stand.
 */
class TosConfig {
    fun termsOfServiceEnabled(): Boolean = Settings.getBoolean("CONFIG_terms_of_service_enabled", false)

    fun termsOfServiceUrl(): String = Settings.getString("CONFIG_terms_of_service_url", "")
}
