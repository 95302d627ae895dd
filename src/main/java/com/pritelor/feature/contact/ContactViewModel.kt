/*
 * Turns ContactViewIntent values into work on viewModelScope and publishes the outcome as
 * contactUiState, which starts at Loading. Auth-change intents pass straight to AuthStateDelegate,
 * whose details are exposed unchanged.
 */
package com.pritelor.feature.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.core.user.UserManager
import com.pritelor.data.model.ConnectionDTO
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.ConnectionsRepository
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.contact.intent.ContactViewIntent
import com.pritelor.feature.contact.view.ContactUiState
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import com.pritelor.model.ContactStatus
import com.pritelor.model.ContactViewResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A contact's card (/contact, the contact's serial as the link's serial; the attendee's own card
 * without one): read from the user database, the own card synced from the Connect service. A
 * contact removed here is marked removed at the Connect service, then re-synced.
 */
class ContactViewModel(
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val connectionsRepository: ConnectionsRepository,
    private val authStateDelegate: AuthStateDelegate,
    private val userManager: UserManager,
) : ViewModel() {

    private val mutableState = MutableStateFlow<ContactUiState>(ContactUiState.Loading)
    val contactUiState: StateFlow<ContactUiState> = mutableState.asStateFlow()
    val authenticationDetails: StateFlow<AuthenticationDetails> = authStateDelegate.getAuthenticationDetails()

    /**
     * Each intent runs in its own coroutine, so a Load whose flow keeps emitting does not hold up
     * a later Remove or AuthChange.
     */
    fun onIntent(intent: ContactViewIntent) {
        viewModelScope.launch {
            when (intent) {
                is ContactViewIntent.Load -> load(intent.contactSerial)
                is ContactViewIntent.Remove -> remove(intent.contactId)
                is ContactViewIntent.AuthChange -> authStateDelegate.updateAuthState(intent.state)
            }
        }
    }

    private suspend fun load(contactSerial: String) {
        val ownId = userManager.getCurrentUser()?.id?.toString()
        // A blank serial means the attendee's own card. With a blank serial and no current user,
        // nothing loads and the state is left as it was (Loading on a first load). Example: serial
        // "" with user id 42 gives serial "42" and own = true; serial "17" gives own = false.
        val serial = contactSerial.ifBlank { ownId } ?: return
        val own = serial == ownId
        // Only the own card is synced. Responses other than Data are ignored, so they leave the
        // last shown state in place.
        getContactDetailsUseCase.getContactDetails(serial, shouldSync = own).collect { response ->
            if (response is ContactViewResponse.Data) {
                mutableState.value = ContactUiState.Success(response.data, ownContact = own)
            }
        }
    }

    private suspend fun remove(contactId: String) {
        // On a false result nothing further happens and the card stays as shown.
        val removed = connectionsRepository.updateStatus(listOf(ConnectionDTO(id = contactId, status = ContactStatus.REMOVED)))
        if (removed) {
            // Collecting the synced connections flow to its end waits for the re-sync before the
            // card is flagged removed. Only a Success state is copied; any other state is left
            // untouched.
            connectionsRepository.getConnections(shouldSync = true).collect {}
            (mutableState.value as? ContactUiState.Success)?.let { mutableState.value = it.copy(contactRemoved = true) }
        }
    }
}
