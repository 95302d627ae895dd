package com.pritelor.registration.action

import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration

/**
 * States of a registration action: Unset before it loads, Toggle when it can be tapped, Loading
 * while it changes, Success/Error after a change, and the steps of drop-and-swap (Conflicted, then
 * ResolveConflict once the user agrees) and of leaving (UnregisterRequested, then
 * UnregisterConfirmed).
 */
sealed class RegistrationActionState {
    object Unset : RegistrationActionState()
    object Toggle : RegistrationActionState()
    object Loading : RegistrationActionState()
    data class Success(val message: String?) : RegistrationActionState()
    data class Error(val reason: Throwable?) : RegistrationActionState()
    data class Conflicted(val conflictingRegistrations: ConflictingRegistrations) : RegistrationActionState()
    data class ResolveConflict(val conflictingRegistrations: ConflictingRegistrations) : RegistrationActionState()
    data class UnregisterRequested(val registration: Registration) : RegistrationActionState()
    data class UnregisterConfirmed(val registration: Registration) : RegistrationActionState()
}
