/*
 * Describes the table that holds one completion status per activity, plus a sync flag, and
 * supplies the projection and filter used to read statuses that are not yet synced.
 */
package com.pritelor.library.feature.discover.data.local.sql.attendeejourney

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

/**
 * Private top-level, so it is visible only in this file and does not clash with the VERSION
 * constants in the other table files.
 */
private const val VERSION: Int = 1

object AttendeeJourneyActivityStatusLinksTable: UserSqlTable {
    override val tableName: String get() {
        return TABLE_NAME
    }

    override val tableVersion: Int get() {
        return VERSION
    }

    override fun createTableSql(): String {
        return CREATE_SQL
    }

    override fun updateTableSql(oldVersion: Int): MutableList<String>? {
        return null
    }

    /**
     * activity_id is the primary key, so each activity has at most one status row; a row inserted
     * without values gets status 'incomplete' and is_synced 0.
     */
    val CREATE_SQL = """
            CREATE TABLE $TABLE_NAME (
                ${Columns.ACTIVITY_ID} TEXT PRIMARY KEY,
                ${Columns.STATUS} TEXT DEFAULT 'incomplete',
                ${Columns.SYNC} INTEGER DEFAULT 0
            );
        """.trimIndentNewline()

    const val TABLE_NAME = "local_discover_attendee_journey_activity_status_links_v1"

    object Columns {
        const val ACTIVITY_ID = "activity_id"
        const val STATUS = "status"

        // 0 - not synced, 1 - synced
        const val SYNC = "is_synced"
    }

    fun row(columnName: String): String {
        return "$tableName.$columnName"
    }

    /**
     * Order matters: toStatusDTO reads activity_id at index 0 and status at index 1.
     */
    val STATUS_PROJECTION = arrayOf(
        row(Columns.ACTIVITY_ID),
        row(Columns.STATUS)
    )

    /**
     * The placeholder is bound to 0 by buildGetPendingStatusesQuery.
     */
    val WHERE_SYNC = "${row(Columns.SYNC)} = ?"
}
