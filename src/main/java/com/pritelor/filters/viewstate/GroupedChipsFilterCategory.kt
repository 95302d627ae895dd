package com.pritelor.filters.viewstate

/**
 * A parent category shown as a header over the chips of its child categories.
 */
data class GroupedChipsFilterCategory(
    val id: String,
    val title: String,
    val childCategories: List<FilterChipUi>,
)
