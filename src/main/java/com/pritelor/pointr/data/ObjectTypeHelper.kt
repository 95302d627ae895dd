/*
 * Classifies ObjectType and ObjectIdentifier values as session, venue or entity. Each identifier
 * overload delegates to the matching ObjectType overload using the identifier's objectType.
 */
package com.pritelor.pointr.data

import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType

/**
 * Various helper methods around ObjectType
 */
class ObjectTypeHelper {

    companion object {

        fun isSession(id: ObjectIdentifier): Boolean {
            return isSession(id.objectType)
        }
        fun isSession(type: ObjectType): Boolean {
            return (type == CanonicalTypes.SESSION_OBJECT_TYPE) || (type.type == "e") // also matches the short "e" type
        }

        fun isVenue(id: ObjectIdentifier): Boolean {
            return isVenue(id.objectType)
        }
        fun isVenue(type: ObjectType): Boolean {
            // Venue matching needs full equality with the canonical venue type and has no
            // short-form alias.
            return (type == CanonicalTypes.VENUE_OBJECT_TYPE)
        }

        fun isEntity(id: ObjectIdentifier): Boolean {
            return isEntity(id.objectType)
        }
        fun isEntity(type: ObjectType): Boolean {
            // Unlike the venue check, this compares only the type string, so any other fields of
            // the ObjectType are ignored; "et" is also accepted.
            return (type.type == CanonicalTypes.ENTITY_OBJECT_TYPE.type) || (type.type =="et")
        }

        /**
         * Any two session forms count as the same type, so the canonical session type compared
         * with a type of "e" is true. All other types need full equality.
         */
        fun isEntityType(value: ObjectType, other: ObjectType): Boolean {
            if (isSession(value)) { return isSession(other) }
            return (value == other)
        }
    }
}
