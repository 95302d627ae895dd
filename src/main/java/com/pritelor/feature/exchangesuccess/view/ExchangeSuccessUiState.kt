/*
 * Models the exchange success screen as either loading, or loaded with the user's own contact
 * details and the new connection's.
 */
package com.pritelor.feature.exchangesuccess.view

import com.pritelor.model.ContactDetails

sealed interface ExchangeSuccessUiState {
    data object Loading: ExchangeSuccessUiState
    data class Success(
        val myContactDetails: ContactDetails = ContactDetails(),
        val newConnection: ContactDetails = ContactDetails(),
    ): ExchangeSuccessUiState
}
