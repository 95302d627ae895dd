/*
 * Defines the SQLite table of quick links attached to a discover container through container_id.
 * Each link has an optional link, label and image URL, and the table supplies the createTableSql
 * and updateTableSql hooks of UserSqlTable.
 */
package com.pritelor.library.feature.discover.data.local.sql

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * SQL Object representing the DiscoverQuickLinks Database Table
 */
object DiscoverQuickLinksTable : UserSqlTable {

    const val TABLE_NAME = "local_discover_quicklinks_v1"
    private const val VERSION = 1

    override val tableName = TABLE_NAME
    override val tableVersion = VERSION

    /**
     * There is no primary key or unique constraint, so identical rows can coexist and a container
     * may have any number of links. Only container_id must be non-null.
     */
    val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.CONTAINER_ID} TEXT NOT NULL,
            ${Columns.LINK} TEXT,
            ${Columns.LABEL} TEXT,
            ${Columns.IMAGE_URL} TEXT
        )""".trimIndent()

    override fun createTableSql() = CREATE_SQL

    /**
     * The when has only an else branch, so every oldVersion yields null.
     */
    override fun updateTableSql(oldVersion: Int): List<String>? = when(oldVersion) {
        else -> null
    }

    /** Columns for Table */
    object Columns {
        const val CONTAINER_ID = "container_id"
        const val LINK = "link"
        const val LABEL = "label"
        const val IMAGE_URL = "image_url"
    }

    fun row(columnName: String) = "${TABLE_NAME}.$columnName"
}
