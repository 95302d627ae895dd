package com.pritelor.core.model

/**
 * The object types under their canonical names, as identifiers, actions and push tags name them.
 */
object CanonicalTypes {
    val SESSION_OBJECT_TYPE = ObjectType("session")
    val PRIVATE_SESSION_OBJECT_TYPE = ObjectType("private_session")
    val LOCKED_SESSION_OBJECT_TYPE = ObjectType("locked_session")
    val VENUE_OBJECT_TYPE = ObjectType("venue")
    val ENTITY_OBJECT_TYPE = ObjectType("entity")
    val SESSION_CATEGORY_OBJECT_TYPE = ObjectType("session_category")
    val VENUE_CATEGORY_OBJECT_TYPE = ObjectType("venue_category")
}
