/*
 * Finds the SSO ID of the user from a token response. The access token is decoded and verified
 * first. Then the id token is checked, only when the response is an OpenID token, using the nonce
 * from the request. Configuration decides which token's claim holds the ID. Verifier failures are
 * wrapped in OktaOAuthException, so callers deal with a single exception type.
 */
package com.pritelor.okta.verification

import com.pritelor.okta.OktaConfig
import com.pritelor.okta.OktaRequest
import com.pritelor.okta.jwt.Jwt
import com.pritelor.okta.jwt.JwtVerifier
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessToken
import com.okta.jwt.JwtVerificationException

/**
 * Extract the SsoId to the user that has to log into the application.
 */
open class OktaSsoIdExtractor(
    private val jwtVerifier: JwtVerifier,
    private val config: OktaConfig
) {

    @Throws(OktaOAuthException::class)
    open fun extract(oktaRequest: OktaRequest, tokenResponse: OAuth2AccessToken?): String {
        // validate the access token
        if (tokenResponse == null) throw OktaOAuthException("Invalid access token")
        // The access token is always verified, even when the ID is read from the id token, so an
        // invalid access token fails the whole extraction.
        val jwt = verifyAccessToken(tokenResponse)
        // verify the id token, if the response carries one
        val idToken = verifyIdToken(oktaRequest, tokenResponse)
        // from the id token or the general one
        return if (config.ssoIdFromTokenId()) {
            // idToken is null whenever the response is not an OpenIdOAuth2AccessToken.
            if (idToken == null) throw OktaOAuthException("Invalid id token")
            // A missing claim gives null, which leads to the exception below.
            idToken.claims[config.idTokenSsoIdKeyName()] as String?
                ?: throw OktaOAuthException("SSO ID field not found in id token claims.")
        } else jwt.claims[config.accessTokenSsoIdKeyName()] as String?
            ?: throw OktaOAuthException("SSO ID field not found in access token claims.")
    }

    @Throws(OktaOAuthException::class)
    protected fun verifyAccessToken(tokenResponse: OAuth2AccessToken): Jwt {
        return try {
            jwtVerifier.decodeAccessToken(tokenResponse.accessToken)
        } catch (exception: JwtVerificationException) {
            throw OktaOAuthException(cause = exception)
        }
    }

    @Throws(OktaOAuthException::class)
    protected fun verifyIdToken(oktaRequest: OktaRequest, tokenResponse: OAuth2AccessToken?): Jwt? {
        return if (tokenResponse is OpenIdOAuth2AccessToken) {
            try {
                // The verifier gets the nonce of the request that started the login along with the
                // token.
                jwtVerifier.decodeIdToken(tokenResponse.openIdToken, oktaRequest.nonce)
            } catch (exception: JwtVerificationException) {
                throw OktaOAuthException(cause = exception)
            }
        } else null
    }

}
