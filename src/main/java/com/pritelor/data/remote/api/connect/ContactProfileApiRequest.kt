/*
 * Contact profile request body with a required first name, last name and email, optional text
 * fields that default to empty strings, and an extra map that defaults to empty.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactProfileApiRequest(
    @Json(name = "first_name")
    val firstName: String,
    @Json(name = "last_name")
    val lastName: String,
    val email: String,
    val phone: String? = "",
    val pronouns: String? = "",
    val title: String? = "",
    val company: String? = "",
    val bio: String? = "",
    val extra: Map<String, Any>? = emptyMap()
)
