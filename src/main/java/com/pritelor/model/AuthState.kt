package com.pritelor.model

/**
 * Whether an attendee is signed in for the Connect screens.
 */
enum class AuthState {
    AUTHENTICATED,
    NOT_AUTHENTICATED
}
