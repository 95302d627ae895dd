package com.pritelor.contactme.config

import com.selbero.azimov.Settings

/**
 * Contact-me settings, read from Settings on every call.
 */
open class ContactMeConfig {

    /** Whether the form shows the link to the full terms of service. */
    open fun showMoreTermsAndConditionsEnabled() = Settings.getBoolean("CONFIG_contactme_show_more_terms_enabled", false)

    /** The page the terms-of-service link opens. */
    open fun termsOfServiceUrl(): String = Settings.getString("CONFIG_contactme_terms_of_service_url") ?: ""
}
