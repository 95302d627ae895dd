package com.pritelor.registration.action.domain

import com.pritelor.feature.registration.R
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject

/**
 * Labels, messages and switches of the registration action; each text is looked up under a
 * settings key and falls back to the bundled string.
 */
open class RegistrationActionConfig {

    open fun registrationRegister(): String = text("SEMANTICS_registration_register", R.string.registration_register)

    open fun registrationUnregister(): String = text("SEMANTICS_registration_unregister", R.string.registration_unregister)

    open fun registrationWaitlist(): String = text("SEMANTICS_registration_wait_list_available", R.string.registration_wait_list_available)

    open fun registrationWaitlisted(): String = text("SEMANTICS_registration_wait_listed", R.string.registration_wait_listed)

    open fun registrationMandatory(): String = text("SEMANTICS_registration_mandatory", R.string.registration_mandatory)

    open fun registrationLoading(): String = text("SEMANTICS_registration_loading", R.string.registration_loading)

    open fun mandatoryMessage(): String = text("SEMANTICS_registration_mandatory_message", R.string.registration_mandatory_message)

    open fun failureMessage(): String = text("SEMANTICS_registration_failure_message", R.string.registration_failure_message)

    open fun addSuccessMessage(): String = text("SEMANTICS_registration_add_success_message", R.string.registration_add_success_message)

    open fun addWaitListMessage(): String = text("SEMANTICS_registration_add_waitlist_message", R.string.registration_add_waitlist_message)

    open fun addWaitListedMessage(): String = text("SEMANTICS_registration_add_waitlisted_message", R.string.registration_add_waitlisted_message)

    open fun removeSuccessMessage(): String = text("SEMANTICS_registration_remove_success_message", R.string.registration_remove_success_message)

    open fun addDropSwapSuccessMessage(): String =
        text("SEMANTICS_registration_drop_swap_success_message", R.string.SEMANTICS_registration_drop_swap_success_message)

    /**
     * Whether a session clashing with a registered one is refused on the device.
     */
    open fun localConflictLock(): Boolean = Settings.getBoolean("CONFIG_registration_local_conflict_lock", false)

    /**
     * Whether leaving a session asks for confirmation first.
     */
    open fun unregisterConfirmationEnabled(): Boolean = Settings.getBoolean("CONFIG_registration_unregister_confirmation", false)

    /**
     * Messages to show for the service's error codes, from the JSON object setting
     * CONFIG_registration_error_mapping (code to message).
     */
    open fun errorMessageMapping(): Map<String?, String?> {
        val json = Settings.getString("CONFIG_registration_error_mapping", null) ?: return emptyMap()
        return try {
            val mapping = JSONObject(json)
            mapping.keys().asSequence().associateWith<String?, String?> { mapping.optString(it) }
        } catch (e: JSONException) {
            emptyMap()
        }
    }

    private fun text(key: String, resId: Int): String = Settings.requireString(key, resId)
}
