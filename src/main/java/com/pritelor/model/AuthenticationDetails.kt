package com.pritelor.model

/**
 * The sign-in state the Connect screens follow, and whether the attendee's contact card is set up.
 */
data class AuthenticationDetails(
    val authState: AuthState = AuthState.NOT_AUTHENTICATED,
    val contactConfigured: Boolean = false
)
