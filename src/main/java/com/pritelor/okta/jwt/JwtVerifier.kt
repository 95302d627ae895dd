package com.pritelor.okta.jwt

import com.okta.jwt.AccessTokenVerifier
import com.okta.jwt.IdTokenVerifier
import com.okta.jwt.JwtVerificationException

/**
 * Checks the provider's tokens (signature against its published keys, issuer, audience, expiry
 * and, for ID tokens, the nonce) and gives their claims.
 */
open class JwtVerifier(
    private val accessTokenVerifier: AccessTokenVerifier,
    private val idTokenVerifier: IdTokenVerifier
) {

    @Throws(JwtVerificationException::class)
    open fun decodeAccessToken(accessToken: String): Jwt = Jwt(accessTokenVerifier.decode(accessToken))

    @Throws(JwtVerificationException::class)
    open fun decodeIdToken(idToken: String, nonce: String?): Jwt = Jwt(idTokenVerifier.decode(idToken, nonce))
}
