package com.pritelor.integration.linkedin.data.auth

import com.pritelor.integration.linkedin.Config
import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Values are read from Settings on every call, never cached here.
 */
internal open class LinkedInOAuthSettings(private val config: Config) {

    /**
     * @return Client ID from the AUTH_linkedin_key setting, or empty if it is not set
     */
    open fun clientId() = Settings.getString("AUTH_linkedin_key") ?: ""

    /**
     * @return Client secret from the AUTH_linkedin_secret setting
     */
    open fun clientSecret() = Settings.getString("AUTH_linkedin_secret")

    /**
     * @return Callback URL
     */
    open fun callbackUrl() = OAUTH_CALLBACK_URL

    /**
     * @return OAuth scope
     */
    open fun scope() = config.linkedInScope()

    open fun loginErrorMessage() = Settings.requireString(
        "SEMANTICS_linkedin_login_error_message",
        R.string.login_failed_generic_msg
    )

    companion object {
        // Under OAuth this must match the redirect URI registered for the client ID.
        private const val OAUTH_CALLBACK_URL = "https://app.example/success"
    }
}
