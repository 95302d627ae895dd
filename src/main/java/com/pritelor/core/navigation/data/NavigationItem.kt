package com.pritelor.core.navigation.data

import android.net.Uri

/**
 * A side-menu entry of the schedule database's [NavigationTable].
 */
data class NavigationItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val linkUri: Uri,
    val options: String
)
