package com.pritelor.core.navigation.data

/**
 * The schedule database's side-menu entries. link_url is a Nav URI; device is "all" or a list of
 * platforms.
 */
object NavigationTable {
    const val TABLE_NAME = "navigation"
    const val ID = "id"
    const val SECTION_ID = "section_id"
    const val ICON = "icon"
    const val TITLE = "title"
    const val LINK_URL = "link_url"
    const val OPTIONS = "options"
    const val DEVICE = "device"
    const val SORT_ORDER = "sort_order"

    @JvmField
    val PROJECTION = arrayOf(ID, SECTION_ID, ICON, TITLE, LINK_URL, OPTIONS)
    const val ID_INDEX = 0
    const val SECTION_ID_INDEX = 1
    const val ICON_INDEX = 2
    const val TITLE_INDEX = 3
    const val LINK_URL_INDEX = 4
    const val OPTIONS_INDEX = 5
}
