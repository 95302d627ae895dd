package com.pritelor.registration.api

/**
 * Where the user stands with a session's registration. Stored by name.
 */
enum class RegistrationStatus {
    Registered,
    NotRegistered,
    WaitListed,
    WaitListAvailable,
    Mandatory,
    CannotRegister
}
