package com.selbero.azimov.services

import android.text.TextUtils
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.beacon.BeaconComponent
import com.pritelor.config.CONFIG
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.push.PushAppComponent
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * Manages storing data to SharedPreferences | SecuredPreferences
 */
class Sync {

    companion object {
        const val TAG = "Sync"

        const val PREF_FORCE_REFRESH = "Sync_force_refresh"
        const val PREF_TOKEN = "Sync_token"
        const val PREF_REFRESH_TOKEN = "Sync_refresh_token"
        const val PREF_TOKEN_EXPIRES = "Sync_token_expires"
        const val PREF_USERNAME = "Sync_username"
        const val PREF_PASSWORD = "Sync_password"
        const val PREF_PASSWORDLESS_EMAIL = "Sync_passwordless_email"
        const val PREF_LAST_REFRESH_TIMESTAMP = "Sync_last_refresh_timestamp"
        const val PREF_SCANNED_BARCODE = "pref_scanner_code"
        const val PREF_QR_CODE = "pref_qr_code"

        const val PREF_ORIGINAL_SERIAL = "Sync_original_serial"
        const val PREF_LOCATION_BASED_NOTIFICATIONS =
                "Sync_location_based_notifications"
        const val PREF_USER_ID = "Sync_user_id"
        const val PREF_USER_PROFILE_EXISTS = "Sync_user_profile_exists"
        const val PREF_USER_ATTENDEE_LIST_OPT_OUT = "Sync_user_attendee_list_opt_out"

        // holds JSON map of permissions for the user {permission: enabled}
        const val PREF_USER_PERMISSIONS = "Sync_user_permissions"

        // map of currently authed user simple data {name: value}
        const val PREF_USER_DATA = "Sync_user_data"

        // map of currently authed user full data
        const val PREF_USER_FULL_DATA = "Sync_user_full_data"
        const val PREF_USER_GAME_ROLE = "Sync_user_game_role"


        // field holding flag to optedIn/out of analytics
        const val PREF_ANALYTICS_OPTED_IN = "Sync_analytics_opted_in"

        // field holding flag that tracks whether user was asked to opt in/out of analytics
        const val PREF_ANALYTICS_USER_ID_OPTED_IN =
            "Sync_analytics_user_id_opted_in"

        const val PREF_OAUTH_ID_TOKEN = "oauth_id_token"
        const val PREF_OAUTH_ID_TOKEN_EXPIRES = "oauth_id_token_expires"
        const val PREF_OAUTH_ACCESS_TOKEN = "oauth_access_token"
        const val PREF_OAUTH_ACCESS_TOKEN_EXPIRES = "oauth_access_token_expires"
        const val PREF_OAUTH_REFRESH_TOKEN = "oauth_refresh_token"

        // field holding flag is the user is at home for hybrid events
        const val PREF_HYBRID_AT_HOME = "pref_hybrid_at_home"
        const val PREF_TOP_FILTER = "top_filter"

        const val INVALID_USER_ID = -1L
        const val PREF_USER_PERMISSIONS_VALUE_ENABLED = 1

        const val PREF_EXTER_USER_ID = "external_user_id"
        const val PREF_EXTER_TOKEN = "external_token"
        const val PREF_EXTER_TOKEN_EXPIRES = "external_token_expires"
        const val PREF_EXTER_REFRESH_TOKEN = "external_refresh_token"
        const val PREF_EXTER_USERNAME = "external_username"
        const val PREF_EXTER_PASSWORD = "external_password"
        const val PREF_EXTER_USER_LAST_MODIFIED = "external_user_last_modified"
        const val PREF_EXTER_USER_PROFILE_NAME = "external_user_profile_name"
        const val PREF_EXTER_USER_PROFILE_EMAIL = "external_user_profile_email"
        const val PREF_EXTER_USER_PICTURE_URL = "external_user_picture_url"
        const val PREF_EXTER_USER_PICTURE_BIG_URL = "external_user_picture_big_url"
        const val PREF_EXTER_USER_FIRST_NAME = "external_user_first_name"
        const val PREF_EXTER_USER_LAST_NAME = "external_user_last_name"
        const val PREF_EXTER_PROVDER_ID = "external_provider_id"

        private val SECURED_PREFS = listOf(
            PREF_EXTER_USERNAME,
            PREF_EXTER_PASSWORD,
            PREF_EXTER_USER_FIRST_NAME,
            PREF_EXTER_USER_LAST_NAME,
            PREF_EXTER_USER_PROFILE_EMAIL,
            PREF_EXTER_USER_ID,
            PREF_EXTER_TOKEN,
            PREF_USERNAME,
            PREF_PASSWORD,
            PREF_USER_DATA,
            PREF_USER_FULL_DATA,
            PREF_OAUTH_ACCESS_TOKEN,
            PREF_OAUTH_ACCESS_TOKEN_EXPIRES,
            PREF_OAUTH_ID_TOKEN,
            PREF_OAUTH_ID_TOKEN_EXPIRES,
            PREF_OAUTH_REFRESH_TOKEN
        )

        @JvmStatic
        val preference: Preference
            get() = getPreference(null)

        @JvmStatic
        private fun getPreference(key: String?): Preference {
            val context = Controller.getContext()
            val eventCode = eventCode
            // Keys in SECURED_PREFS go to SecureStorage only when an event code is known; with an
            // empty event code even those keys fall through to the global store.
            return if (key != null && SECURED_PREFS.contains(key) && eventCode.isNotEmpty()) {
                SecureStorage(context!!).getPreference(eventCode)
            } else if (eventCode.isNotEmpty() && (CONFIG.attendeeMultiProfile() || CONFIG.attendeeMultiExternalAccount())) {
                Prefs.getInstance(context, eventCode)!!
            } else {
                PrefsGlobal.getInstance()!!
            }
        }

        /**
         * Retrieve a value from preferences
         *
         * @param key          the preference key
         * @param defaultValue the default value; also this method uses the type of the provided
         * default value to know which SharedPreferences type access to invoke
         * @return Stored value or provides a default
         */
        @JvmStatic
        fun get(key: String, defaultValue: Any): Any {
            // The store is chosen per key, so a key listed in SECURED_PREFS is read from the same
            // store put() writes it to.
            val preference = getPreference(key)
            return try {
                // The default value's runtime class picks the typed getter, so get(key, 0) reads
                // an Int and get(key, 0L) reads a Long; any other default type is returned
                // unchanged without reading the store.
                when (defaultValue::class) {
                    Boolean::class ->
                        preference.get(key, defaultValue as Boolean)
                    Int::class ->
                        preference.get(key, defaultValue as Int)
                    Long::class ->
                        preference.get(key, defaultValue as Long)
                    // The String getter can return null, and the cast to String then throws; that
                    // is caught below and the default is returned instead.
                    String::class ->
                        preference.get(key, defaultValue as String) as String
                    else ->
                        defaultValue
                }
            } catch (e: TypeCastException) {
                Log.e(
                    TAG,
                    "Error casting value stored for $key as type matching ${defaultValue::class}",
                    e
                )
                defaultValue
            } catch (e: Exception) {
                Log.e(TAG, "Error accessing value in preferences", e)
                defaultValue
            }
        }

        /**
         * Put a value into preferences
         *
         * @param key   the preference key
         * @param value the value to store; also this method uses the type of the provided value to
         * know which SharedPreferences type access to invoke
         */
        @JvmStatic
        fun put(key: String, value: Any?) {
            // A null value is ignored rather than removing the key; call remove() to delete a
            // stored value.
            if (value != null) {
                val preference = getPreference(key)
                when (value::class) {
                    Boolean::class ->
                        preference.put(key, value as Boolean)
                    Int::class ->
                        preference.put(key, value as Int)
                    Long::class ->
                        preference.put(key, value as Long)
                    String::class ->
                        preference.put(key, value as String)
                    else ->
                        Log.w(TAG, "put(): value: $value does not match any expected types")
                }
            }
        }

        /**
         * Checks if preference exists based on a key
         *
         * @param key the preference key
         * @return boolean, true if contains
         */
        @JvmStatic
        operator fun contains(key: String): Boolean {
            return getPreference(key).contains(key)
        }

        /**
         * Removes the preference
         *
         * @param key the preference key
         */
        @JvmStatic
        fun remove(key: String) {
            getPreference(key).remove(key)
        }

        /**
         * Retrieve user permissions
         *
         * @return List<String> of permissions, if any are found.
         */
        @JvmStatic
        val permissions: List<String>
            get() {
                // A missing entry reads as "{}", which parses to an empty object and yields no
                // permissions.
                val auth = preference.get(PREF_USER_PERMISSIONS, "{}")
                // A stored JSON array "[]" is treated as no permissions instead of failing to
                // parse as an object.
                if (auth == null || TextUtils.equals(auth, "[]")) {
                    return emptyList()
                }
                try {
                    val obj = JSONObject(auth)
                    val keys = obj.keys()
                    val perms = ArrayList<String>(obj.length())
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Only entries whose value is exactly 1 count as granted; optInt gives 0
                        // for missing or non-numeric values, so those are skipped.
                        if (obj.optInt(key) == PREF_USER_PERMISSIONS_VALUE_ENABLED) {
                            perms.add(key)
                        }
                    }
                    return perms
                } catch (e: JSONException) {
                    Log.d(TAG, "Error parsing auth permission", e)
                }
                return emptyList()
            }

        /**
         * Empty when no Product or app info is available, which routes every key to PrefsGlobal.
         */
        private val eventCode: String
            get() = Product.getInstance()?.getAppComponent(
                    AppInfoProvider::class.java
            )?.getAppInfo()?.eventCode ?: ""

        /**
         * Retrieves a value from the stored user data
         *
         * @param userDataKey String
         * @return the stored value for the key, or an empty string
         */
        @JvmStatic
        fun getUserData(userDataKey: String): String {
            // The store is chosen by PREF_USER_DATA, the same one a plain get(PREF_USER_DATA)
            // would use.
            val preference = getPreference(PREF_USER_DATA)
            val userDataJson = preference.get(PREF_USER_DATA, "{}") ?: "{}"
            var userData = ""
            try {
                // optString returns "" when the key is absent, matching the empty result on a
                // parse failure.
                userData = JSONObject(userDataJson).optString(userDataKey)
            } catch (ex: JSONException) {
                Log.w(TAG, "getUserData: Error parsing user data json")
            }

            return userData
        }

        /**
         * Saves JSON data for user
         *
         * @param userDataValue String
         */
        @JvmStatic
        fun setUserFullData(userDataValue: String?) {
            put(PREF_USER_FULL_DATA, userDataValue)
        }


        /**
         * Saves JSON data for user
         *
         * @param userDataKey String
         * @param userDataValue String
         */
        @JvmStatic
        fun setUserData(userDataKey: String, userDataValue: String?) {
            val preference = getPreference(PREF_USER_DATA)
            // Read-modify-write of the whole JSON map: the other keys are kept and only
            // userDataKey is replaced. Two concurrent calls can lose one update.
            val userDataJson = preference.get(PREF_USER_DATA, "{}") ?: "{}"
            try {
                val json = JSONObject(userDataJson)
                // A null value removes userDataKey from the map instead of storing a JSON null.
                json.put(userDataKey, userDataValue)
                getPreference(PREF_USER_DATA).put(PREF_USER_DATA, json.toString())
            } catch (ex: JSONException) {
                Log.w(TAG, "setUserData: Error saving user data json")
            }

        }

        /**
         * Caches the user info object which contains tags & permissions
         *
         * @param value json object string as String
         */
        @JvmStatic
        fun cacheUserData(value: String?) {
            // The store is chosen by PREF_USER_DATA, so this write goes to the same store the
            // user-data reads use.
            getPreference(PREF_USER_DATA).put(PREF_USER_DATA, value)
        }

        /**
         * Wipes any stored user data as well as auth tokens
         */
        @JvmStatic
        fun onLogout() {
            remove(PREF_TOKEN)
            // The intro-screen flag is read before Prefs.clear() and written back afterwards, so
            // the intro is not shown again after logout.
            val show = get(
                "PREF_had_seen_intro_screen",
                false
            ) as Boolean
            Prefs.clear()
            put("PREF_had_seen_intro_screen", show)
            remove(PREF_EXTER_USERNAME)
            remove(PREF_EXTER_PASSWORD)
            remove(PREF_EXTER_USER_ID)
            remove(PREF_EXTER_TOKEN)
            remove(PREF_EXTER_USER_PROFILE_EMAIL)
            remove(PREF_EXTER_USER_PROFILE_NAME)
            remove(PREF_EXTER_USER_PICTURE_URL)
            remove(PREF_EXTER_USER_PICTURE_BIG_URL)
            // Erase session only stuff
            remove(PREF_HYBRID_AT_HOME)
            // Product.getInstance() is dereferenced without a null check here, unlike in
            // eventCode.
            val provider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)
            val appInfo = provider.getAppInfo()
            val event = appInfo.event
            // Global prefs are wiped only for events that require login; otherwise per-user values
            // outside Prefs stay in place.
            if (event != null && event.isLoginRequired) {
                // Every setting that should survive logout is read before clearAll() below, since
                // it would be gone afterwards.
                val tosAccepted = PrefsGlobal.getInstance().get(
                        "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                        false
                )
                val isAgeVerificationNavBlocked = PrefsGlobal.getInstance().get(
                        "pref_age_verification_nav_blocked",
                        false)

                val pushService = Product.getInstance().get(PushAppComponent::class).service
                val pushUserEnabled = pushService.isUserEnabled

                val beaconUserEnabled = Product.getInstance().get(BeaconComponent::class).beaconDelegateManager.isUserEnabled

                val analyticsConfig = Product.getInstance().get(
                        AnalyticsComponent::class
                ).config
                val analyticsEnabled = analyticsConfig.isEnabled

                PrefsGlobal.getInstance().clearAll()
                // The singleton is reset after clearing, so each getInstance() that follows
                // returns a fresh instance.
                PrefsGlobal.resetInstance()

                PrefsGlobal.getInstance().put(
                        "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                        tosAccepted
                )
                PrefsGlobal.getInstance().put(
                    "pref_age_verification_nav_blocked",
                    isAgeVerificationNavBlocked
                )
                // Writes back the analytics flag read before the global prefs were cleared.
                analyticsConfig.isEnabled = analyticsEnabled

                // Re-apply the cluster group read before clearing the global prefs
                provider.setClusterGroup(appInfo.clusterGroup)

                // Keep the user's push notification setting
                pushService.isUserEnabled = pushUserEnabled

                //reset the preferences for the beacon component ONLY after calling
                //PrefsGlobal.getInstance().clearAll() and PrefsGlobal.resetInstance()
                PrefsGlobal.getInstance().put("com.pritelor.beacon.PREF_KEY_ENABLED", beaconUserEnabled)

            }
        }
    }


}
