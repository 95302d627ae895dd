package com.pritelor.proxy.retrofit

/**
 * What every proxy call carries: the API version, the event code and the signed-in user's SSO id
 * and token ("" when signed out).
 */
data class ProxyApiConfigInfo(
    val version: String,
    val eventCode: String,
    val ssoId: String,
    val ssoToken: String
)
