package com.pritelor.feature.contact.view

import com.pritelor.model.ContactDetails

/** What the contact screen shows: a spinner while the card is read, then the card. */
sealed interface ContactUiState {
    data object Loading : ContactUiState

    /**
     * The card of [contactDetails]; [ownContact] when it is the signed-in attendee's own,
     * [contactRemoved] once the attendee removed this contact.
     */
    data class Success(
        val contactDetails: ContactDetails,
        val ownContact: Boolean = false,
        val contactRemoved: Boolean = false,
    ) : ContactUiState
}
