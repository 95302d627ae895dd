/*
 * Supplies media stream configuration from two sources. The pririTo client credentials and
 * environment flag come from Android string and boolean resources. Feature switches, time offsets,
 * metadata JSON, the default venue id and navigation paths come from Settings under
 * CONFIG_media_stream_ keys, each with a fallback default. Each method queries its source on every
 * call rather than storing the value.
 */
package com.pritelor.mediastream.feature.config

import android.content.Context
import com.pritelor.mediastream.R
import com.selbero.azimov.Settings

class DefaultMediaStreamConfig(private val context: Context) : MediaStreamConfig {
    override val dataExtensionKey: String = "mediastream"

    override fun pririToClientId(): String {
        return context.getString(R.string.pririto_client_Id)
    }

    override fun pririToClientUsername(): String {
        return context.getString(R.string.pririto_client_username)
    }

    override fun pririToClientPassword(): String {
        return context.getString(R.string.pririto_client_password)
    }

    override fun pririToIsProductionEnvironment(): Boolean {
        // Inverts the resource flag, so a pririto_debug_environment value of true reports a
        // non-production environment.
        return !context.resources.getBoolean(R.bool.pririto_debug_environment)
    }

    override fun mediaStreamEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_media_stream_enabled", true)
    }

    override fun hideDetailsSectionAfterSessionEnd(): Boolean {
        return Settings.getBoolean("CONFIG_media_stream_hide_details_section_after_session_end", false)
    }

    override fun startingOffsetMinutes(): Long {
        // The default starting offset is -30 minutes, and the ending offset defaults to 0.
        return Settings.getLong("CONFIG_media_stream_starting_offset_minutes", -30L)
    }

    override fun endingOffsetMinutes(): Long {
        return Settings.getLong("CONFIG_media_stream_ending_offset_minutes", 0L)
    }

    override fun mediaItemMetadataJSON(): String {
        // Defaults to the JSON empty array string, so an unset key parses to no metadata entries.
        return Settings.getString("CONFIG_media_stream_metadata", "[]")
    }

    override fun defaultVenueId(): String {
        return Settings.getString("CONFIG_media_stream_default_venue_id", "999")
    }

    override fun changeVenueVisible(): Boolean {
        return Settings.getBoolean("CONFIG_media_stream_show_change_venue_button", true)
    }

    override fun actionNavigationPath(): String {
        return Settings.getString("CONFIG_media_stream_action_navigation_path", "/mediastream")
    }

    override fun detailsSectionNavigationPath(): String {
        return Settings.getString("CONFIG_media_stream_details_section_navigation_path", "/mediastream")
    }

    override fun sideMenuPlayerNavigationPath(): String {
        // The default equals the details screen view's name, and the key lacks the side_menu
        // wording of the method name.
        return Settings.getString("CONFIG_media_stream_player_navigation_path", "/mediastream_details")
    }

}
