package com.pritelor.filters.viewstate

/**
 * One chip of a grouped category: a child category's id, its label and whether it is selected.
 */
data class FilterChipUi(
    val id: String,
    val label: String,
    val selected: Boolean,
)
