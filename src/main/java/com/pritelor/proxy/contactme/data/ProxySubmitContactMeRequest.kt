package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonClass

/**
 * Body of a contact request.
 */
@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeRequest(
    val data: ProxyContactMeData
)
