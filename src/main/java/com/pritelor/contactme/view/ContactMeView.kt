package com.pritelor.contactme.view

import com.pritelor.contactme.view.state.ContactMeState

/**
 * The contact-me form as its view model sees it.
 */
interface ContactMeView {
    fun render(viewState: ContactMeState)
}
