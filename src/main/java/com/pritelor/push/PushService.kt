package com.pritelor.push

import com.selbero.azimov.model.PrefsGlobal

/**
 * The device's push registration: its id, kept once the push provider has given one.
 */
class PushService {

    /** The device's push id, null until the provider gave one. */
    fun getDevicePushId(): String? = PrefsGlobal.getInstance().get(PREF_PUSH_ID, "").takeUnless { it.isNullOrEmpty() }

    /** The name under which the device's push id is sent to the event backend. */
    fun getDevicePushIdKey(): String = DEVICE_PUSH_ID_KEY

    /** Whether the user wants push messages. */
    var isUserEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_USER_ENABLED, true)
        set(value) = PrefsGlobal.getInstance().put(PREF_USER_ENABLED, value)

    /** Whether the user wants the push messages sent where they are (location push). */
    var isLocationUserEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_LOCATION_USER_ENABLED, false)
        set(value) = PrefsGlobal.getInstance().put(PREF_LOCATION_USER_ENABLED, value)

    companion object {
        const val PREF_PUSH_ID = "push_device_id"
        const val PREF_USER_ENABLED = "push_user_enabled"
        const val DEVICE_PUSH_ID_KEY = "push_device_id"
        const val PREF_LOCATION_USER_ENABLED = "push_location_user_enabled"
    }
}
