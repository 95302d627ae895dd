package com.pritelor.beacon

import com.selbero.azimov.model.PrefsGlobal

/**
 * The beacon services the modules add (proximity SDKs); the side menu and settings read it.
 */
class BeaconDelegateManager {

    /** Whether the user wants beacon features (kept across logout by Sync). */
    val isUserEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_KEY_ENABLED, false)

    companion object {
        const val PREF_KEY_ENABLED = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }
}
