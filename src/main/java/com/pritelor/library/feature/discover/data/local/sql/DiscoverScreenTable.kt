/*
 * Defines the discover screen table: its versioned name, the CREATE statement with id as primary
 * key, and the column names. It also provides row(), which qualifies a column with the table name
 * for use in joined queries. updateTableSql returns null for every old version.
 */
package com.pritelor.library.feature.discover.data.local.sql

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object DiscoverScreenTable : UserSqlTable {
    private const val VERSION = 1
    const val TABLE_NAME = "local_discover_screen_v$VERSION"

    val CREATE_SQL = """
        CREATE TABLE ${TABLE_NAME} (
            ${Columns.ID} TEXT NOT NULL,
            ${Columns.START_TIME} TEXT,
            ${Columns.NAME} TEXT,
            PRIMARY KEY(${Columns.ID})
        );
        """.trimIndentNewline()

    val ADD_START_TIME = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.START_TIME} TEXT
        """.trimIndentNewline()

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = VERSION
    override fun createTableSql() = CREATE_SQL
    override fun updateTableSql(oldVersion: Int): List<String>? {
        return null
    }

    @Suppress("ConstPropertyName")
    object Columns {
        const val ID = "id"
        const val START_TIME = "start_time"
        const val NAME = "name"
    }

    /**
     * For example, row(Columns.ID) gives "local_discover_screen_v1.id", which is not ambiguous
     * where joined tables share column names.
     */
    fun row(columnName: String) = "$TABLE_NAME.$columnName"
}
