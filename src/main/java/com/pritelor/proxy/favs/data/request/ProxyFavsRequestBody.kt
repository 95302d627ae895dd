package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of a favourites sync: the SSO session and the favourites changed.
 */
@JsonClass(generateAdapter = true)
data class ProxyFavsRequestBody(
    @Json(name = "sso_id") val ssoId: String = "",
    @Json(name = "sso_token") val ssoToken: String = "",
    @Json(name = "data") val favsList: List<ProxyFavsItem>
)
