package com.pritelor.contactme.view.state

import com.pritelor.contactme.view.ContactMeScreen
import com.pritelor.mvi.model.MviPartialState

/**
 * The changes the contact-me view model makes to its state.
 */
sealed class PartialContactMeViewState : MviPartialState<ContactMeState>() {

    /** The request is on its way. */
    object SendingRequest : PartialContactMeViewState() {
        override fun reduce(previousState: ContactMeState) =
            previousState.copy(viewScreen = ContactMeScreen.SendingRequest, isSuccessful = null)
    }

    /** The back end answered the request. */
    data class RequestSubmitted(val isSuccessful: Boolean) : PartialContactMeViewState() {
        override fun reduce(previousState: ContactMeState) =
            previousState.copy(viewScreen = ContactMeScreen.RequestSubmitted, isSuccessful = isSuccessful)
    }
}
