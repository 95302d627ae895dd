package com.pritelor.contactme.view.intent

import com.pritelor.mvi.intent.MviIntent

/**
 * What the contact-me form asks its view model to do.
 */
sealed class MviContactMeIntent : MviIntent {
    /** Send the [message] as a contact request for the object [serial] of the [category]. */
    data class SubmitContactMe(val serial: String?, val category: String?, val message: String) : MviContactMeIntent()
}
