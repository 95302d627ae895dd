/*
 * Contact intents: load by serial, remove by id, or pass on an auth state change.
 */
package com.pritelor.feature.contact.intent

import com.pritelor.model.AuthState

sealed class ContactViewIntent {
    data class Load(val contactSerial: String) : ContactViewIntent()
    data class Remove(val contactId: String) : ContactViewIntent()
    data class AuthChange(val state: AuthState) : ContactViewIntent()
}
