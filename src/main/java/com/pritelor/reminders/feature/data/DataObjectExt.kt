/*
 * Converts an object identifier with a numeric id into the matching data object for four supported
 * type strings, and returns null otherwise.
 */
package com.pritelor.reminders.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue

/**
 * Maps an object identifier to the underlying [DataObject] if it is supported.
 */
fun ObjectIdentifier.asDataObject(): DataObject? {
    // A non-numeric id such as "abc" returns null before the type is checked, while "42" with type
    // "venue" gives Venue(42).
    val longId = id.toLongOrNull() ?: return null
    return when (objectType.type) {
        "entity" -> Index(longId)
        "venue" -> Venue(longId)
        "attendee" -> Attendee(longId)
        "session" -> Event(longId)
        else -> null
    }
}
