package com.pritelor.filters.intent

/**
 * What the user does on a filters screen: flip a toggle category or a chip of a grouped category,
 * clear every selection, or apply the selection to the list.
 */
sealed interface FiltersViewIntent {
    /** Flips the toggle category [categoryId]. */
    data class ToggleSwitch(val categoryId: String) : FiltersViewIntent

    /** Flips the chip [chipId] of the grouped category [categoryId]. */
    data class ToggleChip(val categoryId: String, val chipId: String) : FiltersViewIntent

    data object ClearAll : FiltersViewIntent

    data object ApplyFilters : FiltersViewIntent
}
