package com.pritelor.feature.contactform.view

import androidx.compose.ui.focus.FocusRequester

/**
 * A form field's focus as its text field last reported it, with the requester that focuses it again.
 */
data class FocusStatus(
    val hasFocus: Boolean,
    val requester: FocusRequester? = null,
) {
    val isFocus: Boolean get() = hasFocus
}
