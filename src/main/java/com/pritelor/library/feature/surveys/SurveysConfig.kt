/*
 * Supplies each survey-screen text by key. An app can override a single text through the settings,
 * or by overriding the open function in a subclass.
 */
package com.pritelor.library.feature.surveys

import com.selbero.azimov.Settings

/**
 * The survey screen's texts: each is looked up in the settings under its SEMANTICS_ key on every
 * call, else the resource of the same name.
 */
open class SurveysConfig {
    /**
     * Each key string is spelled like its resource name, so a new text needs both a setting key
     * and a string resource of that name.
     */
    open fun emptyStateTitle(): String = text("SEMANTICS_surveys_empty_state_title", R.string.SEMANTICS_surveys_empty_state_title)
    open fun emptyStateSubtitle(): String = text("SEMANTICS_surveys_empty_state_subtitle", R.string.SEMANTICS_surveys_empty_state_subtitle)
    open fun errorStateTitle(): String = text("SEMANTICS_surveys_error_state_title", R.string.SEMANTICS_surveys_error_state_title)
    open fun errorStateSubtitle(): String = text("SEMANTICS_surveys_error_state_subtitle", R.string.SEMANTICS_surveys_error_state_subtitle)
    open fun loginStateTitle(): String = text("SEMANTICS_surveys_login_state_title", R.string.SEMANTICS_surveys_login_state_title)
    open fun loginStateSubtitle(): String = text("SEMANTICS_surveys_login_state_subtitle", R.string.SEMANTICS_surveys_login_state_subtitle)
    open fun loginStateCallToAction(): String = text("SEMANTICS_surveys_login_state_call_to_action", R.string.SEMANTICS_surveys_login_state_call_to_action)
    open fun submitButtonTitle(): String = text("SEMANTICS_surveys_submit_button_title", R.string.SEMANTICS_surveys_submit_button_title)
    open fun updateButtonTitle(): String = text("SEMANTICS_surveys_update_button_title", R.string.SEMANTICS_surveys_update_button_title)

    /**
     * All nine texts go through this one lookup, so a change to how texts are resolved belongs
     * here.
     */
    private fun text(key: String, resId: Int): String = Settings.requireString(key, resId)
}
