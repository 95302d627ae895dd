/*
 * Column names of the side-menu section table, with the cursor positions that a query using
 * PROJECTION returns.
 */
package com.pritelor.core.navigation.data

/**
 * The schedule database's side-menu sections.
 */
object NavigationSectionTable {
    const val TABLE_NAME = "navigation_section"
    const val ID = "id"
    const val TITLE = "title"
    const val PINNED = "pinned"
    const val DEVICE = "device"
    const val SORT_ORDER = "sort_order"

    @JvmField
    val PROJECTION = arrayOf(ID, TITLE, PINNED)
    /**
     * Each index must match its column's position in PROJECTION.
     */
    const val ID_INDEX = 0
    const val TITLE_INDEX = 1
    const val PINNED_INDEX = 2
}
