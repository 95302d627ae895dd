package com.pritelor.analytics2

import com.selbero.azimov.model.PrefsGlobal

/**
 * The user's analytics opt-in.
 */
class AnalyticsConfig {
    var isEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_ANALYTICS_ENABLED, true)
        set(value) = PrefsGlobal.getInstance().put(PREF_ANALYTICS_ENABLED, value)

    /**
     * Tracking without the user's id (off by default: events carry the signed-in user).
     */
    var isAnonymous: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_ANALYTICS_ANONYMOUS, false)
        set(value) = PrefsGlobal.getInstance().put(PREF_ANALYTICS_ANONYMOUS, value)

    companion object {
        const val PREF_ANALYTICS_ENABLED = "analytics_enabled"
        const val PREF_ANALYTICS_ANONYMOUS = "analytics_anonymous"
    }
}
