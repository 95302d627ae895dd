package com.pritelor.feature.contactform.view

import com.pritelor.feature.contactform.model.FormField
import com.pritelor.model.ContactDetails

/**
 * The contact form screen's state; [Success.validationErrors] marks a field true when it is invalid.
 */
sealed interface ContactFormUiState {
    data object Loading : ContactFormUiState
    data object Error : ContactFormUiState
    data class Success(
        val contactDetails: ContactDetails,
        val isFormNotConfigured: Boolean = false,
        val validationErrors: LinkedHashMap<FormField, Boolean> = linkedMapOf(),
        val focusField: FormField? = null,
        val isSaving: Boolean = false,
        val isSaved: Boolean = false,
    ) : ContactFormUiState
}
