package com.pritelor.filters.viewstate

/**
 * A category without children, shown as one row that is on or off.
 */
data class ToggleFilterCategory(
    val id: String,
    val title: String,
    val checked: Boolean,
)
