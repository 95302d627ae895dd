/*
 * Describes the roles table to the user database's table handling: its name, schema version 1, a
 * create statement keyed on the integer id, and no upgrade statements.
 */
package com.pritelor.core.user

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * The roles table of the user database.
 */
class RoleTable : UserSqlTable {
    override val tableName: String = TABLE_NAME
    override val tableVersion: Int = 1

    override fun createTableSql(): String =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($ID INTEGER PRIMARY KEY, $NAME TEXT)"

    override fun updateTableSql(oldVersion: Int): List<String>? = null

    companion object {
        const val TABLE_NAME = "roles"
        const val ID = "id"
        const val NAME = "name"
    }
}
