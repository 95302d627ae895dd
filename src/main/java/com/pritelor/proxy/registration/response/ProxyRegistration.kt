package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json

/**
 * A registration as the proxy reports it: the session's original serial and a status
 * (Registered, Waitlisted, Alternate, Cancelled).
 */
data class ProxyRegistration(
    @Json(name = "object_id") val objectId: String,
    val status: String?
)
