package com.pritelor.okta

import com.github.scribejava.core.pkce.PKCE

/**
 * One sign-in request: the authorize URL opened, the nonce the ID token must carry and the PKCE
 * verifier the code exchange sends.
 */
data class OktaRequest(
    val authorizationUrl: String,
    val nonce: String?,
    val pkce: PKCE?
)
