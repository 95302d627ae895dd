/*
 * Lists the requests the form screen sends to its view model, one intent per user or sign-in
 * action.
 */
package com.pritelor.feature.contactform.intent

import com.pritelor.model.AuthState
import com.pritelor.model.ContactDetails

/**
 * What the contact form screen asks of [com.pritelor.feature.contactform.ContactFormViewModel].
 */
sealed interface ContactFormViewIntent {
    data object Load : ContactFormViewIntent
    data class ChangePhoto(val pictureUrl: String?) : ContactFormViewIntent
    data class ChangeContactDetails(val contactDetails: ContactDetails) : ContactFormViewIntent
    data object ValidateForm : ContactFormViewIntent
    /**
     * Unlike ValidateForm, which carries nothing, SaveForm carries the details to save.
     */
    data class SaveForm(val contactDetails: ContactDetails) : ContactFormViewIntent
    data class AuthChange(val state: AuthState) : ContactFormViewIntent
}
