package com.pritelor.feature.mycontacts.view

import com.pritelor.model.Connection
import com.pritelor.model.ContactDetails

/**
 * What the My Contacts screen shows: nothing yet, the invitation to fill in one's own card first,
 * or the own card with the approved and pending contacts.
 */
sealed class MyContactsUiState {
    data object Loading : MyContactsUiState()

    data object ContactNotConfigured : MyContactsUiState()

    data class Success(
        val myContact: ContactDetails,
        val contactRequests: Map<String, Connection>,
        val contacts: List<ContactDetails>,
        val pendingContacts: List<ContactDetails>,
    ) : MyContactsUiState()
}
