package com.pritelor.config

import com.selbero.azimov.Settings

/**
 * Settings of the Connect (contact exchange) service, read from Settings on every call.
 */
open class ConnectConfig {

    /** Base URL of the Connect service, ending with "/". */
    open fun connectServiceBaseUrl(): String =
        Settings.getString("CONFIG_connect_service_base_url", "") ?: ""

    /** Seconds either side of now within which a scanned QR code counts as current. */
    open fun qrValidityWindow(): Int = Settings.getInt("CONFIG_connect_qr_validity_window", 300)

    open fun attendeeConnectEnabled(): Boolean = Settings.getBoolean("CONFIG_attendee_connect_enabled", false)
}
