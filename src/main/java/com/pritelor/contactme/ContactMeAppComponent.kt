package com.pritelor.contactme

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.core.AppComponent

/**
 * The contact-me feature's app component: the service that sends the requests.
 */
interface ContactMeAppComponent : AppComponent {
    val provider: ContactMeService
}
