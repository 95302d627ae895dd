/*
 * Holds a version string from the key data_version, pending and approved profile lists, and
 * removed entries; all four are non-null.
 */
package com.pritelor.data.remote.api

import com.pritelor.data.remote.api.connect.ContactProfileApiResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectionDetailsApiResponse(
        @param:Json(name = "data_version")
        val dataVersion: String,
        val pending: List<ContactProfileApiResponse>,
        val approved: List<ContactProfileApiResponse>,
        val removed: List<RemovedConnectionApiResponse>
)
