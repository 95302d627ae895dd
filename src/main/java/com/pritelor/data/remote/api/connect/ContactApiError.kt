/*
 * Error body shape; every field is nullable, and detail holds arbitrary key-value entries.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactApiError(
    val title: String?,
    val code: String?,
    val status: Int?,
    val detail: List<Map<String, Any>>?,
)
