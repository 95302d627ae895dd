/*
 * Describes the contacts table to the UserSqlTable machinery through its name, version, create
 * statement and upgrade statements. Column names live in Columns. PROJECTION lists them qualified
 * with the table name, so the *_INDEX constants give each column's position in a cursor read with
 * that projection. The create statement and the upgrade statements are each built once as
 * single-line SQL strings.
 */
package com.pritelor.data.model

import com.selbero.azimov.model.userData.UserSqlTable

object ContactsTable : UserSqlTable {

    override val tableVersion: Int get() = VERSION

    override val tableName: String get() = TABLE_NAME

    override fun createTableSql(): String = CREATE_SQL

    /**
     * Returns both ALTER statements whatever oldVersion is passed, in the order edited then
     * processed_new_contact.
     */
    override fun updateTableSql(oldVersion: Int): MutableList<String>? {
        return mutableListOf<String>().apply {
            // Version 2
            add(ADD_EDITED)
            add(ADD_PROCESSED)
        }
    }

    /**
     * Prefixes a column with the table name, e.g. row(Columns.EMAIL) gives "contacts_v2.email".
     */
    private fun row(columnName: String) = "$TABLE_NAME.$columnName"

    object Columns {
        const val ID = "id"
        const val SERIAL = "serial"
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val EMAIL = "email"
        const val PRONOUNS = "pronouns"
        const val COMPANY = "company"
        const val TITLE = "title"
        const val PHONE = "phone"
        const val BIO = "bio"
        const val EXTRA = "extra"
        const val PICTURE_URL = "picture_url"
        const val PICTURE_BIG_URL = "picture_big_url"

        const val SCANNED_TS = "scanned_ts"
        const val STATUS = "status"

        const val EDITED = "edited"
        const val PROCESSED_NEW_CONTACT = "processed_new_contact"
    }

    /**
     * Each index must match the column's position in PROJECTION, not its order in Columns.
     */
    const val ID_INDEX = 0
    const val SERIAL_INDEX = 1
    const val FIRST_NAME_INDEX = 2
    const val LAST_NAME_INDEX = 3
    const val EMAIL_INDEX = 4

    /**
     * Phone sits at 5 and pronouns at 6, and title at 7 before company at 8, because PROJECTION
     * lists them in that order.
     */
    const val PRONOUNS_INDEX = 6
    const val PHONE_INDEX = 5
    const val COMPANY_INDEX = 8
    const val TITLE_INDEX = 7
    const val BIO_INDEX = 9
    const val EXTRA_INDEX = 10
    const val PICTURE_URL_INDEX = 11
    const val PICTURE_BIG_URL_INDEX = 12

    const val SCANNED_TS_INDEX = 13
    const val STATUS_INDEX = 14
    const val EDITED_INDEX = 15

    const val PROCESSED_NEW_CONTACT_INDEX = 16

    /**
     * Seventeen qualified columns, ordered to match CREATE_SQL and the index constants above, so
     * changing the order here means updating those indices.
     */
    val PROJECTION = arrayOf(
            row(Columns.ID), row(Columns.SERIAL), row(Columns.FIRST_NAME),
            row(Columns.LAST_NAME), row(Columns.EMAIL), row(Columns.PHONE),
            row(Columns.PRONOUNS), row(Columns.TITLE), row(Columns.COMPANY),
            row(Columns.BIO), row(Columns.EXTRA), row(Columns.PICTURE_URL),
            row(Columns.PICTURE_BIG_URL), row(Columns.SCANNED_TS),
            row(Columns.STATUS), row(Columns.EDITED),
            row(Columns.PROCESSED_NEW_CONTACT)
    )

    private const val VERSION = 2
    const val TABLE_NAME = "contacts_v2"

    /**
     * Every column is TEXT, and id is the only NOT NULL column and the primary key; newlines are
     * replaced with spaces so the statement is a single line.
     */
    private val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.ID} TEXT NOT NULL,
            ${Columns.SERIAL} TEXT,
            ${Columns.FIRST_NAME} TEXT,
            ${Columns.LAST_NAME} TEXT,
            ${Columns.EMAIL} TEXT,
            ${Columns.PHONE} TEXT,
            ${Columns.PRONOUNS} TEXT,
            ${Columns.TITLE} TEXT,
            ${Columns.COMPANY} TEXT,
            ${Columns.BIO} TEXT,
            ${Columns.EXTRA} TEXT,
            ${Columns.PICTURE_URL} TEXT,
            ${Columns.PICTURE_BIG_URL} TEXT,
            ${Columns.SCANNED_TS} TEXT,
            ${Columns.STATUS} TEXT,
            ${Columns.EDITED} TEXT,
            ${Columns.PROCESSED_NEW_CONTACT} TEXT,      
            PRIMARY KEY(${Columns.ID})
        );
    """.trimIndent().replace("\n", " ")

    // Version 2
    private val ADD_EDITED = """
        ALTER TABLE $TABLE_NAME
        ADD COLUMN ${Columns.EDITED} TEXT
    """.trimIndent().replace("\n", " ")

    private val ADD_PROCESSED = """
        ALTER TABLE $TABLE_NAME
        ADD COLUMN ${Columns.PROCESSED_NEW_CONTACT} TEXT
    """.trimIndent().replace("\n", " ")
}
