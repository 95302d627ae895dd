package com.pritelor.okta

import com.selbero.azimov.Settings
import org.json.JSONObject

/**
 * The OAuth/OIDC provider's settings (AUTH_oauth_*), read from Settings on every call.
 */
open class OAuthSettings {

    /** The issuer: the authorization server's base URL, also the tokens' "iss". */
    open fun baseUrl(): String? = Settings.getString("AUTH_oauth_base_url")

    open fun clientId(): String? = Settings.getString("AUTH_oauth_client_id")

    /** The URL the provider sends the sign-in answer to. */
    open fun callbackUrl(): String? = Settings.getString("AUTH_oauth_callback_url")

    open fun clientSecret(): String? = Settings.getString("AUTH_oauth_client_secret")

    open fun scope(): String? = Settings.getString("AUTH_oauth_scope", R.string.AUTH_oauth_scope)

    /** "code" (authorization code flow) or the implicit flow's "token"/"id_token token". */
    open fun responseType(): String? = Settings.getString("AUTH_oauth_response_type", R.string.AUTH_oauth_response_type)

    open fun authorizeEndpoint(): String? = Settings.getString("AUTH_oauth_authorize_endpoint", R.string.AUTH_oauth_authorize_endpoint)

    open fun accessTokenEndpoint(): String? =
        Settings.getString("AUTH_oauth_access_token_endpoint", R.string.AUTH_oauth_access_token_endpoint)

    /** Extra parameters the provider wants on the authorize request, as a JSON object. */
    open fun additionalParams(): JSONObject? =
        Settings.getString("AUTH_oauth_additional_params")?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** A URL the sign-in page goes to when the user gives up (closes the sign-in). */
    open fun cancelUrl(): String? = Settings.getString("AUTH_oauth_cancel_url")

    open fun loginErrorMessage(): String =
        Settings.requireString("SEMANTICS_oauth_login_error_message", com.selbero.azimov.R.string.login_failed_generic_msg)
}
