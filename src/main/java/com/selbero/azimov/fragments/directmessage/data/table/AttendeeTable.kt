package com.selbero.azimov.fragments.directmessage.data.table

/**
 * Columns of the attendee database's attendee table that an inbox entry shows.
 */
object AttendeeTable {

    /** 0 first name, 1 last name, 2 picture url. */
    @JvmField
    val PROJECTION = arrayOf("first_name", "last_name", "picture_url")
}
