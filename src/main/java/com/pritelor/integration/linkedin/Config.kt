package com.pritelor.integration.linkedin

import com.selbero.azimov.Settings

/**
 * LinkedIn integration settings, read from Settings on every call.
 */
open class Config {

    /** The OAuth scope asked of LinkedIn (setting AUTH_linkedin_scope). */
    open fun linkedInScope(): String = Settings.getString("AUTH_linkedin_scope", DEFAULT_SCOPE)

    companion object {
        /** Profile, picture and e-mail address: what PersonV2Deserializer reads. */
        const val DEFAULT_SCOPE = "r_liteprofile r_emailaddress"
    }
}
