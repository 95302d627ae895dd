package com.selbero.azimov.model

/**
 * The canonical type name of this object, as actions, analytics and push tags name types:
 * session, venue, attendee, entity; other objects their own type in lower case.
 */
fun DataObject.canonicalType(): String = when (this) {
    is Event -> "session"
    is Venue -> "venue"
    is Attendee -> "attendee"
    is Index -> "entity"
    else -> type.lowercase()
}
