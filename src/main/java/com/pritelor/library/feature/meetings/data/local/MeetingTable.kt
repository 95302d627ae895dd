package com.pritelor.library.feature.meetings.data.local

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * The meeting table of the user database.
 */
object MeetingTable : UserSqlTable {
    private const val VERSION = 1
    const val TABLE_NAME = "meeting"

    object AllMeetings {
        /** 0 id, 1 name, 2 start, 3 stop, 4 location. */
        @JvmField
        val PROJECTION = arrayOf("original_id", "name", "start_time", "end_time", "location")
    }

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = VERSION
    override fun createTableSql() = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT, original_id TEXT NOT NULL UNIQUE, " +
        "start_time TEXT, end_time TEXT, name TEXT, location TEXT, color TEXT, " +
        "top_right_image TEXT, description TEXT)"
    override fun updateTableSql(oldVersion: Int): List<String>? = null
}

/**
 * The extra data of meetings; serial is the meeting's _id.
 */
object MeetingExtraTable : UserSqlTable {
    private const val VERSION = 1
    const val TABLE_NAME = "meeting_extra"

    /** 0 serial, 1 key, 2 value, 3 title, 4 subtitle, 5 picture url. */
    @JvmField
    val PROJECTION = arrayOf("serial", "key", "value", "title", "subtitle", "picture_url")

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = VERSION
    override fun createTableSql() = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "serial INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, title TEXT, subtitle TEXT, " +
        "picture_url TEXT, PRIMARY KEY(serial, key))"
    override fun updateTableSql(oldVersion: Int): List<String>? = null
}
