package com.pritelor.auth.data.model

/**
 * The event's sign-in options: whether attendees sign in by an emailed link (else by username and
 * password), and the reCAPTCHA page shown before a link is sent (none when empty).
 */
data class AuthConfig(
    val passwordlessLoginEnabled: Boolean = false,
    val passwordlessLoginRecaptchaUri: String = ""
)
