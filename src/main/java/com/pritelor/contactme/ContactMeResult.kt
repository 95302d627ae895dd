package com.pritelor.contactme

/**
 * Outcome of one contact request: whether the back end accepted it.
 */
data class ContactMeResult(val isSuccessful: Boolean)
