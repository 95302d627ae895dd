package com.pritelor.ageverification

import com.selbero.azimov.model.PrefsGlobal

/**
 * Whether navigation is blocked because the age verification failed; kept across starts (and
 * across the preference reset of a logout, see Sync).
 */
class AgeVerificationNavBlockUseCase {
    var navBlocked: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_NAV_BLOCKED, false)
        set(value) = PrefsGlobal.getInstance().put(PREF_NAV_BLOCKED, value)

    companion object {
        const val PREF_NAV_BLOCKED = "pref_age_verification_nav_blocked"
    }
}
