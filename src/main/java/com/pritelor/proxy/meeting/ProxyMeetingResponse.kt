/*
 * Maps the proxy's meetings reply with Moshi. The reply is a message, an error code and an
 * optional Data. Data holds the meetings, and each meeting nests its location, its people and its
 * extra key–value entries. Every top-level field defaults to null, so an error reply without data
 * still parses. Fields declared non-null, such as a meeting's id, name and times, a location's
 * name and an extension's key, must be present, or Moshi fails while reading.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The user's meetings as the proxy lists them, or its error code and message.
 */
data class ProxyMeetingResponse(
    val msg: String? = null,
    @Json(name = "error_code") val errorCode: Int? = null,
    val data: Data? = null
) {
    /**
     * The list itself is non-null: a data object without "meetings" does not parse.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        val meetings: List<Meeting>
    ) {
        /**
         * The start and end times stay strings as sent; they are not parsed into dates here.
         */
        @JsonClass(generateAdapter = true)
        data class Meeting(
            val id: String,
            val name: String,
            @Json(name = "start_time") val startTime: String,
            @Json(name = "end_time") val endTime: String,
            val status: String?,
            val location: Location?,
            val type: String?,
            val description: String?,
            val picture: String?,
            val organizer: Person?,
            val participants: List<Person>?,
            @Json(name = "data_extensions") val dataExtensions: List<DataExtension>?
        ) {
            /**
             * The id may be null, but a location always has a name.
             */
            @JsonClass(generateAdapter = true)
            data class Location(val id: String?, val name: String)

            /**
             * All fields are nullable, so the same type serves both the organizer and each
             * participant, however little is known about them.
             */
            @JsonClass(generateAdapter = true)
            data class Person(
                val id: String?,
                val name: String?,
                val title: String?,
                val company: String?,
                val description: String?,
                val email: String?,
                val website: String?,
                val picture: String?
            )

            /**
             * Extra entries keyed by key. Only key is required; the value and display fields may
             * be absent.
             */
            @JsonClass(generateAdapter = true)
            data class DataExtension(
                val key: String,
                val value: String?,
                val title: String?,
                val subtitle: String?,
                @Json(name = "picture_url") val pictureUrl: String?
            )
        }
    }
}
