package com.pritelor.feature.magicbadge.view

import com.pritelor.model.ContactDetails

/**
 * Success defaults to empty contact details, a null code and contactConfigured true, so it can be
 * built with no arguments.
 */
sealed interface MagicBadgeUiState {

    /**
     * The UI state while loading is in progress
     */
    data object Loading : MagicBadgeUiState

    /**
     * The state when loading is successful
     */
    data class Success(
            val contactDetails: ContactDetails = ContactDetails(),
            val code: String? = null,
            val contactConfigured: Boolean = true
    ) : MagicBadgeUiState

}
