package com.pritelor.okta

import com.selbero.azimov.Settings

/**
 * Azure AD B2C sign-in through the OAuth attendee API: B2C names the user flow (policy) a request
 * runs in its "p" parameter; the policy set here goes on the requests [OktaOAuthApi20] builds.
 */
open class OktaHelper {

    open fun isB2cFlow(): Boolean = Settings.getBoolean("CONFIG_okta_b2c_flow", false)

    open fun setOauthPolicy(policy: String?) {
        oauthPolicy = policy?.takeIf { it.isNotBlank() }
    }

    companion object {
        @Volatile
        var oauthPolicy: String? = null
    }
}
