package com.pritelor.contactme

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.proxy.contactme.ProxyContactMeService

/**
 * Sends contact requests through the customer proxy.
 */
class DefaultContactMeAppComponent : ContactMeAppComponent {
    override val provider: ContactMeService by lazy { ProxyContactMeService() }
}
