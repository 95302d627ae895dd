/*
 * Builds the My Contacts state in one coroutine per load call. It first waits for the own
 * contact's final result, then collects the connections flow and turns each Data response into a
 * Success state. The state starts as Loading and changes only from inside load. Calling load again
 * launches another coroutine that writes to the same state flow.
 */
package com.pritelor.feature.mycontacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.core.user.UserManager
import com.pritelor.data.ConnectionTransformer
import com.pritelor.data.ContactTransformer
import com.pritelor.domain.ConnectionsRepository
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.mycontacts.view.MyContactsUiState
import com.pritelor.model.ConnectionViewResponse
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus
import com.pritelor.model.ContactViewResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch

/**
 * My Contacts (/my_contacts): the signed-in attendee's own card, then the contacts kept in the
 * user database, refreshed from the Connect service. Without an own card the screen asks for one.
 */
class MyContactsViewModel(
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val connectionsRepository: ConnectionsRepository,
    private val userManager: UserManager,
    private val connectionTransformer: ConnectionTransformer = ConnectionTransformer(ContactTransformer()),
) : ViewModel() {

    /**
     * Loading is the initial value, and the fragment draws nothing for it.
     */
    private val _uiState = MutableStateFlow<MyContactsUiState>(MyContactsUiState.Loading)
    val uiState: StateFlow<MyContactsUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Without a signed-in user the coroutine ends at once, and the state keeps whatever
            // value it already had.
            val currentUser = userManager.currentUser ?: return@launch
            // lastOrNull suspends until the details flow completes, so only its final emission
            // counts. An empty flow gives null and falls to the else branch, as do other response
            // types, which yields an empty ContactDetails.
            val myContact = when (val own = getContactDetailsUseCase.getContactDetails(currentUser.id.toString(), shouldSync = true).lastOrNull()) {
                is ContactViewResponse.Data -> own.data
                is ContactViewResponse.NotConfigured -> {
                    // NotConfigured ends the coroutine before any connection is requested.
                    _uiState.value = MyContactsUiState.ContactNotConfigured
                    return@launch
                }
                else -> ContactDetails()
            }
            // the stored contacts first, then (when the service answers) the synced ones
            connectionsRepository.getConnections(shouldSync = true).collect { response ->
                val view = connectionTransformer.toConnectionViewResponse(response)
                // Responses that are not Data leave the previous state in place. For example, a
                // failed sync after the stored list keeps the stored list on screen.
                if (view is ConnectionViewResponse.Data) {
                    // contactRequests is keyed by connection id, so a later duplicate id replaces
                    // an earlier one. A status missing from contactsMap gives an empty list, not
                    // null.
                    _uiState.value = MyContactsUiState.Success(
                        myContact = myContact,
                        contactRequests = view.connections.associateBy { it.id },
                        contacts = view.contactsMap[ContactStatus.APPROVED].orEmpty(),
                        pendingContacts = view.contactsMap[ContactStatus.PENDING].orEmpty(),
                    )
                }
            }
        }
    }
}
