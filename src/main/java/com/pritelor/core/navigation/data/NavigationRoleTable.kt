package com.pritelor.core.navigation.data

/**
 * The schedule database's links of side-menu entries to the roles that see them.
 */
object NavigationRoleTable {
    const val TABLE_NAME = "navigation_role"
    const val ID = "id"
    const val NAVIGATION_ITEM_ID = "navigation_item_id"
    const val ROLE_ID = "role_id"

    @JvmField
    val PROJECTION = arrayOf(ID, NAVIGATION_ITEM_ID, ROLE_ID)
    const val ID_INDEX = 0
    const val NAVIGATION_ITEM_ID_INDEX = 1
    const val ROLE_ID_INDEX = 2
}
