/*
 * Defines the SQLite schema for discover containers: one row per container id, holding its display
 * text, ordering, visible limit, object typing, action link, image size and layout flags. The
 * version suffix in the table name matches tableVersion 4. createTableSql hands CREATE_SQL to
 * UserSqlTable callers, and other tables refer to columns through Columns and row.
 */
package com.pritelor.library.feature.discover.data.local.sql

import com.pritelor.library.feature.discover.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

/**
 * SQL Object representing the DiscoverContainerList Database Table
 */
object DiscoverContainerTable : UserSqlTable {

    /**
     * DiscoverLinksTable's foreign key and row() both build on this name, so renaming it changes
     * every qualified reference.
     */
    const val TABLE_NAME = "local_discover_container_v4"
    private const val VERSION = 4

    override val tableName = TABLE_NAME
    override val tableVersion = VERSION

    /**
     * id is the primary key, so a second insert with the same id conflicts. type is the only other
     * NOT NULL column. The dark overlay and with-image flags are stored as TEXT, and the image
     * width and height as INTEGER.
     */
    val CREATE_SQL = """
        CREATE TABLE $TABLE_NAME (
            ${Columns.ID} TEXT NOT NULL,
            ${Columns.TYPE} TEXT NOT NULL,
            ${Columns.TITLE} TEXT,
            ${Columns.SUBTITLE} TEXT,
            ${Columns.SORT_ORDER} INTEGER,
            ${Columns.MAX_VISIBLE_COUNT} INTEGER,
            ${Columns.OBJECT_TYPE} TEXT,
            ${Columns.OBJECT_SUBTYPE} TEXT,
            ${Columns.DETAILS_DISPLAY_TYPE} TEXT,
            ${Columns.SOURCE} TEXT,
            ${Columns.TIMEFRAME} TEXT,
            ${Columns.BACKGROUND_COLOR} TEXT,
            ${Columns.ACTION_TITLE} TEXT,
            ${Columns.ACTION_LINK} TEXT,
            ${Columns.IMAGE_URL} TEXT,
            ${Columns.IMAGE_WIDTH} INTEGER,
            ${Columns.IMAGE_HEIGHT} INTEGER,
            ${Columns.LIST_ID} TEXT,
            ${Columns.DARK_OVERLAY} TEXT,
            ${Columns.LAYOUT_TYPE} TEXT,
            ${Columns.IMAGE_LAYOUT} TEXT,
            ${Columns.WITH_IMAGE} TEXT,
            PRIMARY KEY(${Columns.ID})
        );
        """.trimIndentNewline()

    /**
     * Each ADD_ statement adds one column that CREATE_SQL already defines, so it fits only a table
     * built without that column. On a table created from CREATE_SQL, SQLite rejects it as a
     * duplicate column.
     */
    val ADD_LIST_ID = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.LIST_ID} TEXT
        """.trimIndentNewline()

    val ADD_DARK_OVERLAY = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.DARK_OVERLAY} TEXT
        """.trimIndentNewline()

    val ADD_LAYOUT_TYPE = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.LAYOUT_TYPE} TEXT
        """.trimIndentNewline()

    val ADD_IMAGE_LAYOUT = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.IMAGE_LAYOUT} TEXT
        """.trimIndentNewline()

    val ADD_WITH_IMAGE = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN ${Columns.WITH_IMAGE} TEXT
        """.trimIndentNewline()

    override fun createTableSql() = CREATE_SQL

    /**
     * Returns null for every oldVersion, so this object supplies no upgrade statements.
     */
    override fun updateTableSql(oldVersion: Int): List<String>? = null

    /** Columns for Table */
    object Columns {
        const val ID = "id"
        const val TYPE = "type"
        const val TITLE = "title"
        const val SUBTITLE = "subtitle"
        const val SORT_ORDER = "sort_order"
        const val MAX_VISIBLE_COUNT = "max_visible_count"
        const val OBJECT_TYPE = "object_type"
        const val OBJECT_SUBTYPE = "object_subtype"
        const val DETAILS_DISPLAY_TYPE = "details_display_type"
        const val SOURCE = "source"
        const val TIMEFRAME = "time_frame"
        const val BACKGROUND_COLOR = "background_color"
        const val ACTION_TITLE = "action_title"
        const val ACTION_LINK = "action_link"
        const val IMAGE_URL = "image_url"
        const val IMAGE_WIDTH = "image_width"
        const val IMAGE_HEIGHT = "image_height"
        const val LIST_ID = "list_id"
        const val DARK_OVERLAY = "dark_overlay"
        const val LAYOUT_TYPE = "layout_type"
        const val IMAGE_LAYOUT = "image_layout"
        const val WITH_IMAGE = "with_image"
    }

    /**
     * Qualifies a column with the table name: row(Columns.ID) gives
     * "local_discover_container_v4.id". This keeps the reference unambiguous in joins where
     * another table shares a column name, such as image_url.
     */
    fun row(columnName: String) = "${TABLE_NAME}.$columnName"
}
