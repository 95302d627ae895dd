package com.pritelor.entitylist.data.local.tables

/**
 * The schedule database's event_type table (the entities of a list).
 */
object EventTypeTable {
    /** The columns one entity row of a list reads. */
    val ENTITY_LIST_PROJECTION = arrayOf(
        "event_type.serial AS serial",
        "event_type.original_serial AS original_serial",
        "event_type.name AS name",
        "event_type.subtitle AS subtitle",
        "event_type.picture_url AS picture_url",
    )
}
