/*
 * Describes the SQL table that links activities to lists, one row per activity_id and list_id
 * pair, and exposes its name, version and CREATE statement through the UserSqlTable members.
 */
package com.pritelor.library.feature.discover.data.local.sql.attendeejourney

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

object AttendeeJourneyActivityLinksTable : UserSqlTable {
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
     * Returns null for every oldVersion, so this table supplies no upgrade statements.
     */
    override fun updateTableSql(oldVersion: Int): MutableList<String>? {
        return null
    }

    const val TABLE_NAME: String = "local_discover_attendee_journey_activity_links_v2"

    private const val VERSION: Int = 2

    object Columns {
        const val ACTIVITY_ID: String = "activity_id"

        const val LIST_ID: String = "list_id"
    }

    /**
     * Qualifies a column with the table name, e.g. row(LIST_ID) gives
     * "local_discover_attendee_journey_activity_links_v2.list_id", which keeps joined queries
     * unambiguous.
     */
    fun row(columnName: String): String {
        return "$tableName.$columnName"
    }

    /**
     * The table has no primary key or unique constraint, so the same activity/list pair can be
     * stored more than once.
     */
    val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
        ${Columns.ACTIVITY_ID} TEXT NOT NULL,
        ${Columns.LIST_ID} TEXT NOT NULL
        );
        """.trimIndentNewline()

    val WHERE_LINK_LIST_ID = "${row(Columns.LIST_ID)} = "
}
