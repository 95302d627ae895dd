/*
 * Describes the pending contacts request table, keyed by serial, holding a required jwt and an
 * optional otp. It is at version 1 and updateTableSql returns null, so it supplies no upgrade
 * statements. The table-qualified order of PROJECTION fixes the three index constants.
 */
package com.pritelor.data.model

import com.selbero.azimov.model.userData.UserSqlTable

object PendingContactsRequestTable : UserSqlTable {

    override val tableVersion: Int get() = VERSION

    override val tableName: String get() = TABLE_NAME

    override fun createTableSql(): String = CREATE_SQL

    override fun updateTableSql(oldVersion: Int): MutableList<String>? {
        return null
    }

    private fun row(columnName: String) = "$TABLE_NAME.$columnName"

    object Columns {
        const val SERIAL = "serial"
        const val JWT = "jwt"
        const val OTP = "otp"
    }

    const val SERIAL_INDEX = 0
    const val JWT_INDEX = 1
    const val OTP_INDEX = 2

    val PROJECTION = arrayOf(
        row(Columns.SERIAL), row(Columns.JWT), row(Columns.OTP)
    )

    private const val VERSION = 1
    const val TABLE_NAME = "pending_contacts_request_v1"

    /**
     * Serial and jwt are NOT NULL, and serial as primary key allows one pending request per
     * serial.
     */
    private val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.SERIAL} TEXT NOT NULL, 
            ${Columns.JWT} TEXT NOT NULL,  
            ${Columns.OTP} TEXT,
            PRIMARY KEY(${Columns.SERIAL})
        );
    """.trimIndent().replace("\n", " ")
}
