package com.pritelor.filters.viewstate

import com.pritelor.filters.presentation.model.MultiSelectedFilterValue
import com.pritelor.filters.presentation.model.ToggleFilterValue

/**
 * A filters screen: its categories by id in display order and how many items the current
 * selection would show.
 */
data class FiltersUiState(
    val categories: Map<String, FilterCategoryUiState<*, *>> = emptyMap(),
    val totalResults: Int = 0,
) {
    /** The category ids selected across all categories. */
    val selectedIds: Set<String>
        get() = categories.values.flatMapTo(mutableSetOf()) { category ->
            when (val value = category.filterValue) {
                is ToggleFilterValue -> if (value.checked) setOf(value.id) else emptySet()
                is MultiSelectedFilterValue -> value.ids
                else -> emptySet()
            }
        }

    /** Whether anything is selected (the Clear button is enabled then). */
    val hasActiveFilters: Boolean
        get() = selectedIds.isNotEmpty()
}
