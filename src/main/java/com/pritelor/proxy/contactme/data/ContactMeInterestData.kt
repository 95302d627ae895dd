/*
 * Holds an optional contact reason, carried in JSON under the key "message".
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactMeInterestData(
    @Json(name="message") val contactMeReason : String?
)
