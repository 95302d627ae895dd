package com.pritelor.contactme.view

/**
 * What the contact-me form shows: the form itself, the request being sent, or the request done.
 */
enum class ContactMeScreen {
    Form,
    SendingRequest,
    RequestSubmitted
}
