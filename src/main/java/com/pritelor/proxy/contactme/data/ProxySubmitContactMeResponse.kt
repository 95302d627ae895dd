package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer to a contact request; [requestSuccess] is "Success" when it was taken.
 */
@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeResponse(
    @Json(name = "msg") val requestSuccess: String,
    val data: ProxyResponseData
) {
    @JsonClass(generateAdapter = true)
    data class ProxyResponseData(
        val message: String,
        @Json(name = "status") val contactMeStatus: String,
        @Json(name = "start_time") val startTime: String?,
        @Json(name = "end_time") val endTime: String?
    )
}
