/*
 * Describes the main activity table, with one row per activity id holding the display text, a sort
 * order, start and stop times stored as text, a picture URL and an action title and link. The
 * checklist builder's PROJECTION lists these columns in the same order as CREATE_SQL. The builder
 * reads them back by position and joins this table's id to the activity_id columns of the links
 * and status tables.
 */
package com.pritelor.library.feature.discover.data.local.sql.attendeejourney

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

object AttendeeJourneyActivityTable : UserSqlTable {
    override val tableName: String get() {
        return TABLE_NAME
    }

    override val tableVersion: Int get() {
        return VERSION
    }

    override fun createTableSql(): String {
        return CREATE_SQL
    }

    /**
     * Returns null for every oldVersion, so no upgrade statements are supplied.
     */
    override fun updateTableSql(oldVersion: Int): MutableList<String>? {
        return null
    }

    const val TABLE_NAME: String = "local_discover_attendee_journey_activity_v1"

    private const val VERSION: Int = 1

    object Columns {
        const val ID: String = "id"

        const val TITLE: String = "title"

        const val SUBTITLE: String = "subtitle"

        const val SORT_ORDER: String = "sort_order"

        const val START_TIME: String = "start_time"

        const val STOP_TIME: String = "stop_time"

        const val DESCRIPTION: String = "description"

        const val PICTURE_URL: String = "picture_url"

        const val ACTION_TITLE: String = "action_title"

        const val ACTION_LINK: String = "action_link"
    }

    /**
     * Qualifies a column with this table's name, which the joins need because the links and status
     * tables also have an activity id column.
     */
    fun row(columnName: String): String {
        return "$tableName.$columnName"
    }

    /**
     * Start and stop times are TEXT. toDTO passes any non-empty value to ZonedDateTime.parse, so
     * stored values must be ISO zoned date-time strings.
     */
    val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.ID} TEXT NOT NULL,
            ${Columns.TITLE} TEXT,
            ${Columns.SUBTITLE} TEXT,
            ${Columns.SORT_ORDER} INTEGER,
            ${Columns.START_TIME} TEXT,
            ${Columns.STOP_TIME} TEXT,
            ${Columns.DESCRIPTION} TEXT,
            ${Columns.PICTURE_URL} TEXT,
            ${Columns.ACTION_TITLE} TEXT,
            ${Columns.ACTION_LINK} TEXT,
            PRIMARY KEY(${Columns.ID})
        );
        """.trimIndentNewline()
}
