package com.pritelor.okta.jwt

import com.okta.jwt.JwtVerifiers

/**
 * Builds the [JwtVerifier] for one issuer: access tokens for the audience, ID tokens for the client.
 */
class JwtHelper {
    private var issuerUrl: String? = null
    private var audience: String? = null
    private var clientId: String? = null

    fun setIssuerUrl(issuerUrl: String?) = apply { this.issuerUrl = issuerUrl }

    fun setAudience(audience: String?) = apply { this.audience = audience }

    fun setClientId(clientId: String?) = apply { this.clientId = clientId }

    fun build(): JwtVerifier = JwtVerifier(
        JwtVerifiers.accessTokenVerifierBuilder().setIssuer(issuerUrl).setAudience(audience).build(),
        JwtVerifiers.idTokenVerifierBuilder().setIssuer(issuerUrl).setClientId(clientId).build()
    )
}
