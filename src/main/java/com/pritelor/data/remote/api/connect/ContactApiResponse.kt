/*
 * Response body with a message string and nested contact details.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactApiResponse(
    val msg: String,
    val data: ContactDetailsApiResponse
)
