/*
 * Describes the JSON reply read by ProxyRegistrationDropSwapResponseJsonAdapter: a required msg,
 * an optional error_code, and optional data whose added and removed lists are both required.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapResponse(

    val msg : String,

    @Json(name = "error_code")
    val errorCode: Int?,

    @Json(name = "data")
    val data: Data?
) {

  @JsonClass(generateAdapter = true)
  data class Data(
      @Json(name = "added")
      val added: List<ProxyRegistration>,
      @Json(name = "removed")
      val removed: List<ProxyRegistration>
  )
}
