package com.pritelor.okta.verification

import com.github.scribejava.core.exceptions.OAuthException

/**
 * An Okta sign-in that failed: a bad callback, an error answer or a token that does not verify.
 */
class OktaOAuthException(message: String? = null, cause: Exception? = null) :
    OAuthException(message ?: cause?.message ?: "Okta sign-in failed", cause)
