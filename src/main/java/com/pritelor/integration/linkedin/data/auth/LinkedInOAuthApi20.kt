package com.pritelor.integration.linkedin.data.auth

import com.github.scribejava.apis.LinkedInApi20

/**
 * LinkedIn's OAuth 2.0 endpoints (authorization and access token, client credentials in the
 * request body) under the service's base URL instead of LinkedIn's own host.
 */
internal class LinkedInOAuthApi20(private val baseUrl: String) : LinkedInApi20() {

    override fun getAccessTokenEndpoint(): String = baseUrl + "oauth/v2/accessToken"

    override fun getAuthorizationBaseUrl(): String = baseUrl + "oauth/v2/authorization"
}
