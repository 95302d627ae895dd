package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What a contact request is about: the object, its subtype and the user's message.
 */
@JsonClass(generateAdapter = true)
data class ProxyContactMeData(
    @Json(name = "object_id") val objectId: String?,
    val subtype: String?,
    @Json(name = "interest") val interestdata: ContactMeInterestData
)
