package com.pritelor.screen.tos

import com.selbero.azimov.model.PrefsGlobal

/**
 * Whether the terms of use are still to be accepted, and their acceptance.
 */
class TosUseCase(private val config: TosConfig) {

    fun shouldShowTermsOfService(): Boolean =
        config.termsOfServiceEnabled() && !PrefsGlobal.getInstance().get(PREF_TOS_ACCEPTED, false)

    fun accept() {
        PrefsGlobal.getInstance().put(PREF_TOS_ACCEPTED, true)
    }

    companion object {
        const val PREF_TOS_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
    }
}
