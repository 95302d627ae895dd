/*
 * Builds scribejava's token requests exactly as the base service does, then appends each
 * additionalParams entry to them. A null map leaves every request unchanged.
 */
package com.pritelor.okta

import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.httpclient.HttpClientConfig
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service
import java.io.OutputStream

/**
 * The OAuth 2.0 service of the Okta sign-in: the provider's extra parameters ([additionalParams])
 * go on its token requests as they go on the authorize request.
 */
open class OktaOAuth20Service(
    api: DefaultApi20,
    apiKey: String?,
    apiSecret: String?,
    callback: String?,
    defaultScope: String?,
    responseType: String?,
    debugStream: OutputStream?,
    userAgent: String?,
    httpClientConfig: HttpClientConfig?,
    val additionalParams: Map<String, String>?
) : OAuth20Service(api, apiKey, apiSecret, callback, defaultScope, responseType, debugStream, userAgent, httpClientConfig, null) {

    /**
     * Covers the authorization-code exchange. The base request is built first, and then each extra
     * key/value is added on top with addParameter.
     */
    override fun createAccessTokenRequest(params: AccessTokenRequestParams): OAuthRequest =
        super.createAccessTokenRequest(params).also { request ->
            additionalParams?.forEach { (key, value) -> request.addParameter(key, value) }
        }

    /**
     * Applies the same treatment to refresh requests. This means scribejava's refreshAccessToken,
     * which OktaRefreshService uses, also sends the extra parameters.
     */
    override fun createRefreshTokenRequest(refreshToken: String, scope: String?): OAuthRequest =
        super.createRefreshTokenRequest(refreshToken, scope).also { request ->
            additionalParams?.forEach { (key, value) -> request.addParameter(key, value) }
        }
}
