package com.pritelor.core.util

import android.location.Location

/**
 * Location helpers.
 */
object LocationUtil {

    /** The location of the two coordinates, null when either is missing or not a number. */
    @JvmStatic
    fun fromStrings(lat: String?, lng: String?): Location? {
        val latitude = lat?.toDoubleOrNull() ?: return null
        val longitude = lng?.toDoubleOrNull() ?: return null
        return Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
    }
}
