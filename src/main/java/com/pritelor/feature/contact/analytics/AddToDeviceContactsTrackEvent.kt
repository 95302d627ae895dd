package com.pritelor.feature.contact.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A contact's card handed to the device's contacts app.
 */
class AddToDeviceContactsTrackEvent : TrackEvent {
    override val name = "connect_add_to_device_contacts.v1"
    override val properties: Map<String, Any?> = emptyMap()
}
