package com.pritelor.core.navigation.data

/**
 * A side-menu section of the schedule database's [NavigationSectionTable].
 */
data class NavigationSection(val id: Int, val title: String, val pinned: Boolean)
