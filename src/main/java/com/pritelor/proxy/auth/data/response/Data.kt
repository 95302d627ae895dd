package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The SSO session the proxy sign-in hands out.
 */
@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "sso_token") val ssoToken: String? = null,
    @Json(name = "sso_id") val ssoId: String? = null
)
