package com.pritelor.config

import com.selbero.azimov.Settings

/**
 * Settings of the attendee sign-in (AUTH_* in the event's settings, else the bundled resource).
 */
object AUTH {

    /** Prefix of the outside sign-in service's user ids in the event backend's accounts. */
    @JvmStatic
    fun ssoPrefix(): String? = Settings.getString("AUTH_sso_prefix", null)

    /** Attendees sign in by a link emailed to them (the login opens on the email input). */
    @JvmStatic
    fun passwordlessLoginEnabled(): Boolean = Settings.getBoolean("AUTH_passwordless_login_enabled", false)

    /** The reCAPTCHA page passed before a sign-in link is sent; none when empty. */
    @JvmStatic
    fun passwordlessLoginRecaptchaUri(): String = Settings.getString("AUTH_passwordless_login_recaptcha_uri", "")
}
