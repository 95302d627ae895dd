/*
 * Request payload pairing a contact profile with a notify flag.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactDetailsApiRequest(
    val profile: ContactProfileApiRequest,
    val notify: Boolean
)
