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

    /** Azure AD B2C user flows: the sign-in one and the one a forgotten password goes through. */
    open fun b2cSigninPolicy(): String = Settings.getString("CONFIG_okta_b2c_signin_policy", "")

    open fun b2cForgotPwPolicy(): String = Settings.getString("CONFIG_okta_b2c_forgot_password_policy", "")

    /** Sign in in the device's browser (custom tabs) instead of the in-app web view. */
    open fun loginWithExternalBrowser(): Boolean = Settings.getBoolean("CONFIG_okta_login_with_external_browser", false)

    open fun authWithPKCE(): Boolean = Settings.getBoolean("CONFIG_okta_auth_with_pkce", true)

    /** Whether the proxy gets the access token (else the ID token). */
    open fun useAccessToken(): Boolean = Settings.getBoolean("CONFIG_okta_use_access_token", false)

    open fun invalidLoginTitle(): String? =
        Settings.getString("SEMANTICS_okta_invalid_login_title", R.string.SEMANTICS_okta_invalid_login_title)

    open fun invalidLoginMessage(): String? =
        Settings.getString("SEMANTICS_okta_invalid_login_message", R.string.SEMANTICS_okta_invalid_login_message)

    open fun invalidLoginButton(): String? = Settings.getString("SEMANTICS_okta_invalid_login_button", com.selbero.azimov.R.string.ok)
}
