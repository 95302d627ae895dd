package com.pritelor.contactme.view.state

import com.pritelor.contactme.view.ContactMeScreen

/**
 * The contact-me form's state: its screen and, once the request is answered, whether it went through.
 */
data class ContactMeState(
    val viewScreen: ContactMeScreen = ContactMeScreen.Form,
    val isSuccessful: Boolean? = null
)
