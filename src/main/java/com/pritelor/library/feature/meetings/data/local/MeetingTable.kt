package com.pritelor.library.feature.meetings.data.local

/**
 * Columns of the user database's meeting table (created with com.selbero.azimov.model.Meeting).
 */
object MeetingTable {
    const val TABLE_NAME = "meeting"

    object AllMeetings {
        /** 0 id, 1 name, 2 start, 3 stop, 4 location. */
        @JvmField
        val PROJECTION = arrayOf("original_id", "name", "start_time", "end_time", "location")
    }
}

/**
 * Columns of the meeting_extra table; serial is the meeting's _id.
 */
object MeetingExtraTable {
    const val TABLE_NAME = "meeting_extra"

    /** 0 serial, 1 key, 2 value, 3 title, 4 subtitle, 5 picture url. */
    @JvmField
    val PROJECTION = arrayOf("serial", "key", "value", "title", "subtitle", "picture_url")
}
