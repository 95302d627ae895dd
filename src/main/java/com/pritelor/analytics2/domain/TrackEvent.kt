package com.pritelor.analytics2.domain

/**
 * Something the user did, as sent to the analytics back ends: a versioned [name] and its
 * [properties].
 */
interface TrackEvent {

    val name: String

    val properties: Map<String, Any?>
}
