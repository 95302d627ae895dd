package com.pritelor.okta

import com.selbero.azimov.Settings

/**
 * The OAuth/OIDC provider's settings (AUTH_oauth_*), read from Settings on every call.
 */
open class OAuthSettings {

    /** The issuer: the authorization server's base URL, also the tokens' "iss". */
    open fun baseUrl(): String? = Settings.getString("AUTH_oauth_base_url")

    open fun clientId(): String? = Settings.getString("AUTH_oauth_client_id")

    /** The URL the provider sends the sign-in answer to. */
    open fun callbackUrl(): String? = Settings.getString("AUTH_oauth_callback_url")
}
