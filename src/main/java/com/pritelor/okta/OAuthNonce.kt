package com.pritelor.okta

import android.util.Base64
import java.security.SecureRandom

/**
 * The nonce an OpenID request carries; the ID token must answer with the same value.
 */
class OAuthNonce {

    fun getNewNonce(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
