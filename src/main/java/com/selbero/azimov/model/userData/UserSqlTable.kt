package com.selbero.azimov.model.userData

/**
 * A table of the user database: its name, schema version and SQL to create or upgrade it.
 */
interface UserSqlTable {
    val tableName: String
    val tableVersion: Int

    fun createTableSql(): String

    /** The statements that bring the table from oldVersion to [tableVersion], null to recreate it. */
    fun updateTableSql(oldVersion: Int): List<String>?
}
