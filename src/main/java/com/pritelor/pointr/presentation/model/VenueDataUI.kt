/*
 * Describes one venue for display; serial is the only required field, and every other field,
 * including schedule items, defaults to null.
 */
package com.pritelor.pointr.presentation.model

data class VenueDataUI(
    val serial: Long,
    val originalSerial: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val addressStreet: String? = null,
    val gpsLat: Long? = null,
    val gpsLong: Long? = null,
    val pictureUrl: String? = null,
    val pictureBigUrl: String? = null,
    val indexSerials: Set<Long>? = null,
    val venueSessions: VenueScheduleItemsDataUI? = null,
)
