/*
 * Per-field validation result: Unentered, Valid, or Invalid carrying a reason.
 */
package com.pritelor.auth.view.state

sealed class TextInputState {
    data class Invalid(val reason: String) : TextInputState()
    object Valid : TextInputState()
    object Unentered : TextInputState()
}
