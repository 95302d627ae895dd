package com.pritelor.feature.contactform.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The attendee opened the contact form.
 */
class ContactFormTrackEvent : TrackEvent {
    override val name = "connect_contact_form.v1"
    override val properties: Map<String, Any?> = emptyMap()
}
