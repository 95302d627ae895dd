package com.pritelor.okta

import com.selbero.azimov.Settings

/**
 * Okta sign-in options (CONFIG_okta_*), read from Settings on every call.
 */
open class OktaConfig {

    /** The "aud" access tokens are issued for. */
    open fun jwtOAuthAudience(): String = Settings.getString("CONFIG_okta_jwt_audience", "api://default")

    /** Whether the SSO id is read from the ID token (else from the access token). */
    open fun ssoIdFromTokenId(): Boolean = Settings.getBoolean("CONFIG_okta_sso_id_from_id_token", false)

    /** The ID-token claim that holds the SSO id. */
    open fun idTokenSsoIdKeyName(): String = Settings.getString("CONFIG_okta_id_token_sso_id_key", "sub")

    /** The access-token claim that holds the SSO id. */
    open fun accessTokenSsoIdKeyName(): String = Settings.getString("CONFIG_okta_access_token_sso_id_key", "uid")
}
