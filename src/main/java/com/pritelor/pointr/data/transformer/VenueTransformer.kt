/*
 * Maps the cursor's current row to a Venue DTO without moving the cursor, so the caller must
 * position it first. Column 0 supplies the serial only when venueSerial is null, and indexSerials
 * is passed through unchanged.
 */
package com.pritelor.pointr.data.transformer

import android.database.Cursor
import com.pritelor.pointr.data.extensions.getLongFromName
import com.pritelor.pointr.data.extensions.getStringFromName
import com.pritelor.pointr.domain.model.MapDataSourceDTO

class VenueTransformer {

    fun toVenueDTO(cursor: Cursor, venueSerial: Long?, indexSerials: Set<Long>? = null): MapDataSourceDTO.Venue =
        with(cursor) {
            // This is read on every call, even when venueSerial is given and the value goes
            // unused.
            val cursorSerial = getLong(0)
            MapDataSourceDTO.Venue(
                serial = venueSerial ?: cursorSerial,
                originalSerial = getStringFromName("original_serial"),
                name = getStringFromName("name"),
                subtitle = getStringFromName("subtitle"),
                addressStreet = getStringFromName("address_street"),
                gpsLat = getLongFromName("gps_lat"),
                gpsLong = getLongFromName("gps_long"),
                pictureUrl = getStringFromName("picture_url"),
                pictureBigUrl = getStringFromName("picture_big_url"),
                indexSerials = indexSerials
            )
        }
}
