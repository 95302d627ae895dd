package com.pritelor.feature.exchangesuccess.intent

import com.pritelor.model.AuthState

/** What the exchange success screen asks of its view model. */
sealed interface ExchangeSuccessViewIntent {
    /** Show the exchange with the contact of [contactSerial]. */
    data class Load(val contactSerial: String) : ExchangeSuccessViewIntent

    /** The attendee's sign-in state changed. */
    data class AuthChange(val state: AuthState) : ExchangeSuccessViewIntent
}
