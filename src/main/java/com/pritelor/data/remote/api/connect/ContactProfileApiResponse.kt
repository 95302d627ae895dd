/*
 * Contact profile returned by the server, mapped from snake_case JSON keys by @Json. Only id,
 * firstName and lastName are non-null types. Unlike the request, extra may hold null values and
 * nothing has defaults.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactProfileApiResponse(
    val id: String,
    @Json(name = "attendee_id")
    val attendeeId: String?,
    @Json(name = "first_name")
    val firstName: String,
    @Json(name = "last_name")
    val lastName: String,
    val email: String?,
    val phone: String?,
    val pronouns: String?,
    val title: String?,
    val company: String?,
    val bio: String?,
    val extra: Map<String, Any?>?,
    @Json(name = "picture_url")
    val pictureUrl: String?,
    @Json(name = "picture_big_url")
    val pictureBigUrl: String?,
    @Json(name = "scanned_ts")
    val scannedTimestamp: String?,
    val edited: Boolean?,
)
