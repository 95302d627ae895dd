/*
 * Response counterpart holding contact profile and notify flag.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactDetailsApiResponse(
    val profile: ContactProfileApiResponse,
    val notify: Boolean
)
