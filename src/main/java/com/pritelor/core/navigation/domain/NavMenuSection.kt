/*
 * Immutable value for a menu section heading, unpinned unless set otherwise.
 */
package com.pritelor.core.navigation.domain

data class NavMenuSection(
    val id: Int,
    val title: String,
    val pinned: Boolean = false
)
