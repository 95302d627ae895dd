package com.pritelor.push

import com.selbero.azimov.Settings

/**
 * What the event's settings turn on of push messaging.
 */
class PushConfig {

    /** Push messages are offered in this app. */
    fun featureEnabled(): Boolean = Settings.getBoolean("CONFIG_push_enabled", true)

    /** Push messages may be sent by where the device is (geo push). */
    fun geoPushEnabled(): Boolean = Settings.getBoolean("CONFIG_geo_push_enabled", false)
}
