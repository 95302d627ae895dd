package com.pritelor.proxy.config

import com.selbero.azimov.Settings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings of the customer proxy (CONFIG_proxy_* in the event's settings, else the bundled
 * resource), read on every call.
 */
open class ProxyConfig {

    /** Base URL of the proxy, ending with "/"; a JSON object maps cluster groups to URLs. */
    open fun proxyUrl(): String = Settings.getString("CONFIG_proxy_url", "") ?: ""

    /** Base URL of the proxy's CDN for the calls that may be cached, "" when there is none. */
    open fun proxyCdnUrl(): String = Settings.getString("CONFIG_proxy_cdn_url", "") ?: ""

    open fun apiVersion(): String = Settings.getString("CONFIG_proxy_api_version", "v1") ?: "v1"

    open fun dropswapEnabled(): Boolean = Settings.getBoolean("CONFIG_proxy_dropswap_enabled", false)

    open fun useRegistrationsEndpoint(): Boolean = Settings.getBoolean("CONFIG_proxy_use_registrations_endpoint", false)

    open fun useMeetingsEndpoint(): Boolean = Settings.getBoolean("CONFIG_proxy_use_meetings_endpoint", false)

    open fun unauthenticatedRecommendationsEnabled(): Boolean =
        Settings.getBoolean("CONFIG_proxy_unauthenticated_recommendations_enabled", false)

    open fun syncFavoritesWithEB(): Boolean = Settings.getBoolean("CONFIG_proxy_sync_favorites_with_eb", false)

    open fun favoriteTypesToSync(): JSONArray = jsonArray("CONFIG_proxy_favorite_types_to_sync")

    open fun registrationErrorMapping(): JSONObject? = jsonObject("CONFIG_proxy_registration_error_mapping")

    open fun meetingStatusMapping(): JSONObject? = jsonObject("CONFIG_proxy_meeting_status_mapping")

    open fun meetingStatusTitle(): String = Settings.getString("CONFIG_proxy_meeting_status_title", "Status") ?: "Status"

    open fun meetingOrganizerTitle(): String =
        Settings.getString("CONFIG_proxy_meeting_organizer_title", "Organizer") ?: "Organizer"

    open fun meetingParticipantsTitle(): String =
        Settings.getString("CONFIG_proxy_meeting_participants_title", "Participants") ?: "Participants"

    /** A date the proxy takes as today for session statuses, null when unset. */
    open fun proxySessionStatusDebugDate(): String? =
        Settings.getString("CONFIG_proxy_session_status_debug_date", null)?.takeIf { it.isNotEmpty() }

    private fun jsonArray(key: String): JSONArray = try {
        JSONArray(Settings.getString(key, "[]")?.ifEmpty { "[]" } ?: "[]")
    } catch (e: JSONException) {
        JSONArray()
    }

    private fun jsonObject(key: String): JSONObject? = try {
        Settings.getString(key, null)?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
    } catch (e: JSONException) {
        null
    }
}
