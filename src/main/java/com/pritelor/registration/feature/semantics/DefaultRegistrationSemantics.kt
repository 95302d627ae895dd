/*
 * Supplies the text for registration dialogs: conflict-lock and mandatory-conflict alerts,
 * drop/swap confirmations and unregister confirmations. Each method hands Settings.requireString a
 * string key together with a string resource id and returns whatever it gives back. No text is
 * held or cached here, so every call does a fresh lookup.
 */
package com.pritelor.registration.feature.semantics

import com.pritelor.feature.registration.R
import com.selbero.azimov.Settings

/**
 * Holds no fields; every answer comes from Settings at the moment it is asked for.
 */
class DefaultRegistrationSemantics : RegistrationSemantics {
    override fun conflictLockAlertTitle(): String {
        return Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_title",
            R.string.SEMANTIC_local_registration_conflict_lock_alert_title
        )
    }

    override fun conflictLockAlertMessage(): String {
        return Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_message",
            R.string.SEMANTIC_local_registration_conflict_lock_alert_message
        )
    }

    /**
     * Unlike its siblings, this pairs its key with the ok string from the com.selbero.azimov
     * resources instead of a resource from this feature's own R.
     */
    override fun conflictLockAlertConfirmButton(): String {
        return Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_confirm_button",
            com.selbero.azimov.R.string.ok
        )
    }

    override fun conflictMandatoryAlertMessage(): String {
        return Settings.requireString(
            "SEMANTIC_local_registration_conflict_mandatory_alert_message",
            R.string.SEMANTIC_local_registration_conflict_mandatory_alert_message
        )
    }

    /**
     * Keys from here on start with SEMANTICS_, while the conflict keys above start with SEMANTIC_.
     * The keys are passed as literal strings, so each one must be kept exactly as spelled.
     */
    override fun dropswapConfirmationAlertTitle(): String {
        return Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_title",
            R.string.SEMANTICS_registration_dropswap_confirmation_title
        )
    }

    override fun dropswapConfirmationAlertMessage(): String {
        return Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_message",
            R.string.SEMANTICS_registration_dropswap_confirmation_message
        )
    }

    override fun dropswapMultiConfirmationAlertMessage(): String {
        return Settings.requireString(
            "SEMANTICS_registration_multi_dropswap_confirmation_message",
            R.string.SEMANTICS_registration_multi_dropswap_confirmation_message
        )
    }

    override fun dropswapConfirmationAlertConfirmButton(): String {
        return Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_confirm_button",
            R.string.SEMANTICS_registration_dropswap_confirmation_confirm_button
        )
    }

    override fun dropswapConfirmationAlertCancelButton(): String {
        return Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_cancel_button",
            R.string.SEMANTICS_registration_dropswap_confirmation_cancel_button
        )
    }

    /**
     * The unregister keys carry the SEMANTICS_ prefix, but their resource ids do not, so from here
     * on the key and the resource name differ.
     */
    override fun unregisterConfirmationTitle(): String {
        return Settings.requireString(
            "SEMANTICS_unregister_confirmation_title",
            R.string.unregister_confirmation_title
        )
    }

    override fun unregisterConfirmationMessage(): String {
        return Settings.requireString(
            "SEMANTICS_unregister_confirmation_message",
            R.string.unregister_confirmation_message
        )
    }

    override fun unregisterConfirmationConfirmButton(): String {
        return Settings.requireString(
            "SEMANTICS_unregister_confirmation_confirm_button",
            R.string.unregister_confirmation_confirm_button
        )
    }

    override fun unregisterConfirmationCancelButton(): String {
        return Settings.requireString(
            "SEMANTICS_unregister_confirmation_cancel_button",
            R.string.unregister_confirmation_cancel_button
        )
    }
}
