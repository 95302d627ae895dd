package com.pritelor.analytics2

import com.selbero.azimov.model.PrefsGlobal

/**
 * The user's analytics opt-in.
 */
class AnalyticsConfig {
    var isEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_ANALYTICS_ENABLED, true)
        set(value) = PrefsGlobal.getInstance().put(PREF_ANALYTICS_ENABLED, value)

    companion object {
        const val PREF_ANALYTICS_ENABLED = "analytics_enabled"
    }
}
