package com.pritelor.core.model

/**
 * The type name of an object (session, venue, attendee, entity, ...), as identifiers, actions and
 * detail pages name it.
 */
data class ObjectType(val type: String)
