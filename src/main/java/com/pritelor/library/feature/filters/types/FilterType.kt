package com.pritelor.library.feature.filters.types

/**
 * How a filter is shown on the filter screen.
 */
enum class FilterType {
    /** Chips of a category tree; the value is the list of selected ids. */
    CHIPS,

    /** Chips with a "select all" box whatever their number. */
    CHIPS_SELECT_ALL,
}
