package com.pritelor.filters.viewstate

/**
 * One category of a filters screen: its selection ([filterValue], a ToggleFilterValue or a
 * MultiSelectedFilterValue) and how it is drawn ([categoryUi], a ToggleFilterCategory or a
 * GroupedChipsFilterCategory).
 */
data class FilterCategoryUiState<V, C>(
    val filterId: String,
    val filterTitle: String,
    val filterValue: V,
    val categoryUi: C,
) {
    val id: String get() = filterId
}
