package com.pritelor.core.navigation.view.item

/**
 * One row of the side menu: a section header or an entry ([DrawerMenuItem]).
 */
open class MenuItem(
    val id: Int,
    val title: String,
    val icon: String = "",
    val isSection: Boolean = false
)
