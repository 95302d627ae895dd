/*
 * Request body with two required strings, sent as keys jwt and otp.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectionDetailsApiRequest(
        val jwt: String,
        val otp: String
)
