package com.pritelor.model

/**
 * A contact card as the screens get it: the card, nothing, no card set up yet (with an empty card
 * to fill in), or an error.
 */
sealed class ContactViewResponse {

    data class Data(val data: ContactDetails) : ContactViewResponse()

    data object Empty : ContactViewResponse()

    data class NotConfigured(val data: ContactDetails = ContactDetails()) : ContactViewResponse()

    data class Error(val message: String) : ContactViewResponse()
}
