/*
 * Holds one event decoded from JSON by Moshi's generated adapter, where keys missing from the JSON
 * take the defaults shown here. Only id, start_date_tz, end_date_tz and tz have no default and are
 * non-null, so each must be present. The active, login_required and magic_link_enabled flags are
 * integers defaulting to 1, 0 and 0.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Event details deserialized from JSON
 */
@JsonClass(generateAdapter = true)
data class ClusterEvent(

    val id: String,
    val title: String? = null,

    val start_date_tz: ZonedDateTime,
    val end_date_tz: ZonedDateTime,
    val tz: ZoneId,

    val city: String? = null,
    val country: String? = null,

    val gps_lat: Double? = null,
    val gps_lng: Double? = null,

    val image_url: String? = null,
    val thumb_image: String? = null,
    val background_image_url: String? = null,

    val description: String? = null,
    val website: String? = null,
    val venue: String? = null,

    val active: Int = 1,

    val original_id: String? = null,
    val original_code: String? = null,

    val registration_url: String? = null,
    val password_reset_page_url: String? = null,

    val login_required: Int = 0,
    val magic_link_enabled: Int = 0,

    val extra: Extra? = null,

    val private_code: String? = null,
    val private_codes: List<String>? = null,

    val min_android_build_version: String? = null

) {
    /**
     * Nested object read from the extra key, whose three string values may each be null.
     */
    data class Extra(
        val value: String?,
        val authUrl: String?,
        val authToken: String?,
    )
}
