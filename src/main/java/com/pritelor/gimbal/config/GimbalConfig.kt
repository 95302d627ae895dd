/*
 * Exposes the proximity SDK's API key, terms-of-service flag and beacon switches as getters over
 * Settings keys, each with its own fallback: an empty string, a bundled bool or string, or a fixed
 * true or false. Nothing is cached and no getter depends on another, so they can be called in any
 * order.
 */
package com.pritelor.gimbal.config

import com.pritelor.gimbal.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

/**
 * Gimbal settings, read from Settings on every call; defaults come from the module's resources.
 */
class GimbalConfig {

    /**
     * A missing key yields the empty string rather than null.
     */
    fun apiKey(): String = Settings.getString("AUTH_gimbal_api_key") ?: ""

    /**
     * A stored value wins; the bundled gimbal_tos_accepted resource decides only when the key is
     * absent.
     */
    fun tosAccepted(): Boolean =
        Settings.getBoolean("CONFIG_gimbal_tos_accepted", Controller.getContext().resources.getBoolean(R.bool.gimbal_tos_accepted))

    fun beaconGeofenceAttribute(): String =
        Settings.requireString("CONFIG_beacon_geofence_attribute", R.string.CONFIG_beacon_geofence_attribute)

    fun beaconGimbalAllEnable(): Boolean = Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", false)

    /**
     * The two defaults differ: Bluetooth is required unless turned off, GPS is not required unless
     * turned on.
     */
    fun beaconGimbalBluetoothRequired(): Boolean = Settings.getBoolean("CONFIG_beacon_gimbal_bluetooth_required", true)

    fun beaconGimbalGpsRequired(): Boolean = Settings.getBoolean("CONFIG_beacon_gimbal_gps_required", false)

    /**
     * Minimum security patch per SDK level, from "sdk:patch" pairs separated by commas (e.g. "29:2020-05-01").
     */
    fun beaconGimbalAndroidMinimumSecurityPatch(): Map<Int, String> =
        (Settings.getString("CONFIG_beacon_gimbal_android_minimum_security_patch") ?: "")
            .split(",")
            .mapNotNull { entry ->
                val parts = entry.split(":")
                // An unset setting becomes "", which splits into one empty entry; toIntOrNull
                // gives null for it, so the map comes out empty.
                val sdk = parts[0].trim().toIntOrNull()
                // Only entries with exactly one colon and a numeric SDK survive: "29:2020-05-01,
                // 30" gives {29=2020-05-01}, and a repeated SDK keeps its last patch because toMap
                // overwrites earlier pairs.
                if (parts.size == 2 && sdk != null) sdk to parts[1].trim() else null
            }
            .toMap()
}
