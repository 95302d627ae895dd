/*
 * Defines the SQLite join table that places discover containers on discover screens, with one row
 * per screen and container pair plus a sequence value. It follows the same UserSqlTable shape as
 * DiscoverContainerTable. PROJECTION lists the three columns for queries, and row qualifies names
 * for joins.
 */
package com.pritelor.library.feature.discover.data.local.sql

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

/**
 * SQL Object representing the DiscoverScreenContainerLinks Database Table
 */
object DiscoverLinksTable : UserSqlTable {

    const val TABLE_NAME = "local_discover_screen_container_links_v2"
    private const val VERSION = 2

    override val tableName = TABLE_NAME
    override val tableVersion = VERSION

    /**
     * The columns are listed in the order screen, sequence, container, which fixes their cursor
     * indexes when this array is the projection.
     */
    val PROJECTION = arrayOf(Columns.DISCOVER_SCREEN,
            Columns.DISCOVER_SEQUENCE,
            Columns.DISCOVER_CONTAINER)

    /**
     * The composite primary key lets a container sit on many screens, but only once per screen.
     * The screen reference names local_discover_screen_v1 directly, while the container reference
     * follows DiscoverContainerTable.TABLE_NAME and its id column.
     */
    val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.DISCOVER_SCREEN} TEXT REFERENCES local_discover_screen_v1(id),
            ${Columns.DISCOVER_SEQUENCE} TEXT,
            ${Columns.DISCOVER_CONTAINER} TEXT REFERENCES ${DiscoverContainerTable.TABLE_NAME}(${DiscoverContainerTable.Columns.ID}),            
            PRIMARY KEY(${Columns.DISCOVER_SCREEN}, ${Columns.DISCOVER_CONTAINER})
        );
        """.trimIndentNewline()

    val ADD_DISCOVER_SEQUENCE = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.DISCOVER_SEQUENCE} TEXT
        """.trimIndentNewline()

    override fun createTableSql() = CREATE_SQL

    override fun updateTableSql(oldVersion: Int): List<String>? = null

    /** Columns for Table */
    object Columns {
        const val DISCOVER_SCREEN = "discover_screen"
        const val DISCOVER_SEQUENCE = "discover_sequence"
        const val DISCOVER_CONTAINER = "discover_container"
    }

    fun row(columnName: String) = "${TABLE_NAME}.$columnName"
}
