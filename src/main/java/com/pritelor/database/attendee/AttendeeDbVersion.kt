package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import java.util.Date

/**
 * Version of an attendee database: the date it was made.
 */
data class AttendeeDbVersion(val date: Date) : Database.Version {
    override fun compareTo(other: Database.Version): Int =
        if (other is AttendeeDbVersion) date.compareTo(other.date) else toString().compareTo(other.toString())

    override fun toString(): String = date.time.toString()

    companion object {
        /** The version [toString] wrote, null for an empty or unreadable value. */
        fun fromString(value: String?): AttendeeDbVersion? = value?.toLongOrNull()?.let { AttendeeDbVersion(Date(it)) }
    }
}
