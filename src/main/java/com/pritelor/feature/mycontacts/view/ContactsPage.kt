package com.pritelor.feature.mycontacts.view

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The two tabs of My Contacts: every approved contact, and the requests still waiting for an answer.
 */
enum class ContactTab(private val eventName: String) {
    ALL("connect_my_contacts_all_tab.v1"),
    PENDING("connect_my_contacts_pending_tab.v1");

    /** The event sent when the pager settles on this tab. */
    fun toTrackEvent(): TrackEvent = object : TrackEvent {
        override val name = eventName
        override val properties: Map<String, Any?> = emptyMap()
    }
}

/** One page of the My Contacts pager: its tab and the label shown in the selector. */
data class ContactsPage(val tab: ContactTab, val title: String)
