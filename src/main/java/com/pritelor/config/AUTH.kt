package com.pritelor.config

import com.selbero.azimov.Settings

/**
 * Settings of the attendee sign-in (AUTH_* in the event's settings, else the bundled resource).
 */
object AUTH {

    /** Prefix of the outside sign-in service's user ids in the event backend's accounts. */
    @JvmStatic
    fun ssoPrefix(): String? = Settings.getString("AUTH_sso_prefix", null)
}
