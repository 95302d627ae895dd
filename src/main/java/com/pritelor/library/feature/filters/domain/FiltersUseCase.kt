package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import io.reactivex.rxjava3.core.Observable

/**
 * A category (or easy filter) shown as a chip, with its sub-categories.
 */
data class FilterTreeItem(
    val id: String,
    val name: String,
    val groupName: String? = null,
    val children: List<FilterTreeItem> = emptyList(),
)

/**
 * The filters of one list, registered in the FilterRegistry under [filterId]. The values of the
 * filters are kept here: the filter screen reads them, counts the matching items and applies new
 * values.
 */
interface FiltersUseCase {
    val filterId: String

    /** The filters with their current values. */
    fun getFilters(): Observable<List<FilterViewModel>>

    /** The items the filters apply to, for counting. */
    fun getFilterables(): Observable<List<Filterable>>

    /** For the given filter values (one per filter), whether an item passes. */
    fun filterPredicate(values: List<*>): Filterable.() -> Boolean

    /** Stores new values (one per filter); they apply to the list at once. */
    fun apply(values: List<Any>)

    /** The values with nothing selected. */
    fun defaultValues(): List<Any>

    /** Whether any filter value is set. */
    fun applied(): Observable<Boolean>

    /** The current values, re-emitted on each [apply]. */
    fun values(): Observable<List<Any>>
}
