/*
 * Wraps contact details under a top-level "data" key for a request body.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactApiRequest(
    @Json(name = "data") val contactDetailsApiRequest: ContactDetailsApiRequest,
)
