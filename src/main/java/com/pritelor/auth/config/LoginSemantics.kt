/*
 * Resolves each login text from its settings key at call time, with the bundled string resource as
 * the fallback. Nothing is cached, so a settings change shows on the next call.
 */
package com.pritelor.auth.config

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Texts of the login screen (SEMANTICS_login_* in the event's settings, else the bundled resource).
 */
object LoginSemantics {

    fun loginToastEmailSuccessfullySent(): String =
        Settings.requireString("SEMANTICS_login_toast_email_successfully_sent", R.string.SEMANTICS_login_toast_email_successfully_sent)

    fun loginToastEmailSuccessfullyResent(): String =
        Settings.requireString("SEMANTICS_login_toast_email_successfully_resent", R.string.SEMANTICS_login_toast_email_successfully_resent)

    fun loginDefaultEventName(): String =
        Settings.requireString("SEMANTICS_login_default_event_name", R.string.SEMANTICS_login_default_event_name)

    /**
     * The view model shows this text when an email fails the address pattern check.
     */
    fun loginInvalidEmail(): String =
        Settings.requireString("SEMANTICS_login_invalid_email", R.string.SEMANTICS_login_invalid_email)
}
