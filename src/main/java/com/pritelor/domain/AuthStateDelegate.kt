package com.pritelor.domain

import com.pritelor.core.user.UserManager
import com.pritelor.domain.model.ContactResponse
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * The sign-in state shared by the Connect screens; on each change it looks up whether the signed-in
 * attendee has a contact card.
 */
open class AuthStateDelegate(
    private val contactsRepository: ContactsRepository,
    private val userManager: UserManager
) {
    // an attendee already signed in when the first Connect screen opens is authenticated, so the
    // screens don't launch a second sign-in for them
    private val authenticationDetails = MutableStateFlow(AuthenticationDetails(
        if (userManager.getCurrentUser() != null) AuthState.AUTHENTICATED else AuthState.NOT_AUTHENTICATED))

    fun getAuthenticationDetails(): StateFlow<AuthenticationDetails> = authenticationDetails.asStateFlow()

    suspend fun updateAuthState(state: AuthState) {
        val userId = userManager.getCurrentUser()?.id?.toString()
        // a sync that finds the card unchanged (304) emits nothing: the stored card stands then
        val configured = state == AuthState.AUTHENTICATED && userId != null &&
            (contactsRepository.getContactDetails(userId, shouldSync = true).firstOrNull()
                ?: contactsRepository.getContactDetails(userId, shouldSync = false).firstOrNull()) is ContactResponse.Data
        authenticationDetails.value = AuthenticationDetails(state, configured)
    }
}
