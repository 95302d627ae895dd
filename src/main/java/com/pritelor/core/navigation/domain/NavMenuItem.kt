/*
 * Immutable value describing one menu entry and the link it opens.
 */
package com.pritelor.core.navigation.domain

import android.net.Uri

data class NavMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val uri: Uri,
    val options: String = "",
    val index: Int = NAV_MENU_ITEM_NO_INDEX
)

/**
 * Default index meaning no position is set.
 */
const val NAV_MENU_ITEM_NO_INDEX = -1
