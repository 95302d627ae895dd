/*
 * Maps between registration records received from the proxy and the shared Registration model, and
 * builds the request bodies sent back to the proxy. Incoming records pass through
 * transformRegistration, which builds a "session" identifier from the proxy object id and
 * translates the status text. Outgoing registrations take the reverse path: each id is parsed as a
 * Long into an Event, whose serial, short type and display type fill the request fields. The class
 * holds no state.
 */
package com.pritelor.proxy.registration

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistration
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.model.Event

class ProxyRegistrationTransformer {
    fun transformRegistration(proxyRegistration: ProxyRegistration): Registration {
        val objectIdentifier = ObjectIdentifier(
            objectType = ObjectType("session"),
            id = Event.getSerial_from_originalSerial(proxyRegistration.objectId).toString()
        )

        // Matching is exact and case-sensitive. "Alternate" also counts as Registered and
        // "Cancelled" as NotRegistered, while any other text, such as "registered", leaves the
        // status null.
        val status: RegistrationStatus? = when (proxyRegistration.status) {
            "Registered" -> RegistrationStatus.Registered
            "Waitlisted" -> RegistrationStatus.WaitListed
            "Alternate" -> RegistrationStatus.Registered
            "Cancelled" -> RegistrationStatus.NotRegistered
            else -> null
        }

        return Registration(
            objectIdentifier = objectIdentifier,
            status = status
        )
    }

    fun transformToProxyRequestData(registration: Registration): ProxyRegistrationRequest.Data {
        // toLong throws NumberFormatException when the id is not a plain integer, so only numeric
        // ids, like those transformRegistration builds, can be sent.
        val proxyRequest = Event(registration.objectIdentifier.id.toLong())
        return ProxyRegistrationRequest.Data(
            objectId = proxyRequest.original_serial() ?: "",
            type = proxyRequest.typeShort ?: "",
            subtype = proxyRequest.detailsDisplayType ?: ""
        )
    }

    fun transformToProxyDropSwapData(
        add: List<Registration>,
        remove: List<Registration>
    ): ProxyRegistrationDropSwapRequest.Data {
        return ProxyRegistrationDropSwapRequest.Data(
            add = transformToProxyDropSwapSessionData(add),
            remove = transformToProxyDropSwapSessionData(remove)
        )
    }

    private fun transformToProxyDropSwapSessionData(registrations: List<Registration>): List<ProxyRegistrationDropSwapRequest.Item> {
        return registrations.map { registration ->
            val proxyRequest = Event(registration.objectIdentifier.id.toLong())
            ProxyRegistrationDropSwapRequest.Item(
                objectId = proxyRequest.original_serial() ?: "",
                type = proxyRequest.typeShort ?: "",
                subtype = proxyRequest.detailsDisplayType ?: ""
            )
        }
    }

}
