package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json

/**
 * Answer to a registration change: the registration as it now stands, or an error code.
 */
data class ProxyRegistrationResponse(
    val msg: String?,
    @Json(name = "error_code") val errorCode: Int?,
    val data: ProxyRegistration?
)
