package com.pritelor.feature.contactform.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The attendee saved the contact form.
 */
class ContactFormSaveTrackEvent : TrackEvent {
    override val name = "connect_contact_form_save.v1"
    override val properties: Map<String, Any?> = emptyMap()
}
