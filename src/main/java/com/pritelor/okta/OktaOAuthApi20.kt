package com.pritelor.okta

import com.github.scribejava.apis.openid.OpenIdJsonTokenExtractor
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.extractors.TokenExtractor
import com.github.scribejava.core.model.OAuth2AccessToken

/**
 * The provider's OAuth 2.0 / OpenID endpoints from the settings; token answers are read with their
 * ID token. Under B2C the current policy ([OktaHelper.oauthPolicy]) goes on both endpoints as "p".
 */
open class OktaOAuthApi20(private val settings: OAuthSettings) : DefaultApi20() {

    override fun getAccessTokenEndpoint(): String = withPolicy(settings.accessTokenEndpoint().orEmpty())

    override fun getAuthorizationBaseUrl(): String = withPolicy(settings.authorizeEndpoint().orEmpty())

    override fun getAccessTokenExtractor(): TokenExtractor<OAuth2AccessToken> = OpenIdJsonTokenExtractor.instance()

    protected open fun withPolicy(url: String): String {
        val policy = OktaHelper.oauthPolicy ?: return url
        return url + (if (url.contains('?')) "&" else "?") + "p=" + policy
    }
}
