package com.pritelor.contactme.view.model

import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.mvi.model.MviViewModel

/**
 * View model of the contact-me form.
 */
abstract class MviContactMeViewModel(initialState: ContactMeState = ContactMeState()) :
    MviViewModel<MviContactMeIntent, ContactMeState, PartialContactMeViewState>(initialState)
