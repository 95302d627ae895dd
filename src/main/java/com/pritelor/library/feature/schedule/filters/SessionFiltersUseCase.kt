/*
 * Holds the current selection for a sessions list's filters and builds what both the filter screen
 * and the list need from it. The values live in a BehaviorSubject: apply pushes new ones, and
 * values and applied emit them. getFilters combines the values with the session and venue
 * categories into three chip filters, and filterPredicate turns them into a test on each item's
 * category ids. getFilters also records each session category's parent, which the AND setting of
 * the predicate uses for grouping, so that grouping is only known once getFilters has emitted.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase
import com.pritelor.library.feature.filters.types.FilterType
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.ScheduleItemFilterable
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The filters of a sessions list: session categories, venue categories and easy filters (last:
 * the schedule's bottom sheet takes the view of the last filter for a grouped easy filter). Each
 * value is the list of selected category ids; an item passes when, for every filter with a
 * selection, it has one of the selected categories (with the AND setting, one of each selected
 * top filter group).
 */
open class SessionFiltersUseCase(
    override val filterId: String,
    protected val itemsUseCase: AllTemporalItemsUseCase,
    protected val sessionCategoriesUseCase: AllSessionCategoriesUseCase,
    protected val venueCategoriesUseCase: AllVenueCategoriesUseCase,
    protected val easyFiltersUseCase: ScheduleEasyFiltersUseCase,
    protected val semantics: ScheduleSemantics,
    protected val config: ScheduleConfig,
    protected val pageType: PageType,
    initialValues: List<Any>? = null,
) : FiltersUseCase {

    /**
     * Starts with the given values, or with three empty selections, and replays the latest values
     * to each new subscriber.
     */
    protected val valuesSubject: BehaviorSubject<List<Any>> =
        BehaviorSubject.createDefault(initialValues ?: defaultValues())

    /** Session category id to its top filter group, filled as categories are read. */
    @Volatile
    protected var categoryGroups: Map<String, String?> = emptyMap()

    /**
     * All items, unfiltered; ScheduleGapListAugmenter counts the sessions in each gap from these.
     */
    open fun items(): Observable<List<TemporalScheduleItem>> = itemsUseCase.getAllItems()

    /**
     * One empty selection for each filter, in the order session categories, venue categories, easy
     * filters.
     */
    override fun defaultValues(): List<Any> = listOf(emptyList<String>(), emptyList<String>(), emptyList<String>())

    override fun values(): Observable<List<Any>> = valuesSubject

    /**
     * True when any selection is a non-empty list.
     */
    override fun applied(): Observable<Boolean> =
        valuesSubject.map { values -> values.any { (it as? List<*>)?.isNotEmpty() == true } }

    override fun apply(values: List<Any>) {
        // Every subscriber to values(), such as DefaultScheduleListFilter, recomputes with the new
        // selection.
        valuesSubject.onNext(values)
    }

    override fun getFilterables(): Observable<List<Filterable>> =
        items().map { list -> list.map { ScheduleItemFilterable(it) } }

    /**
     * Emits again whenever either category list or the selection changes; values[0] to values[2]
     * feed the three filters in the same order as defaultValues.
     */
    override fun getFilters(): Observable<List<FilterViewModel>> =
        Observable.combineLatest(
            sessionCategoriesUseCase.getCategories(),
            venueCategoriesUseCase.getCategories(),
            valuesSubject
        ) { sessionCategories, venueCategories, values ->
            categoryGroups = sessionCategories.associate { it.id to it.parentId }
            // Each easy filter for this page type becomes a node whose children are the session
            // categories that have that easy filter's id as their parent.
            val easyFilters = easyFiltersUseCase.getScheduleEasyFiltersListByPageType(pageType)
                .map { easy -> FilterTreeItem(easy.id, easy.name, children = sessionCategories.childrenOf(easy.id)) }
            listOf(
                FilterViewModel(semantics.getSessionCategoryFilterTitle(), FilterType.CHIPS, SESSION_CATEGORY_FILTER, sessionCategories.toTree(), values[0]),
                FilterViewModel(semantics.getVenueCategoryFilterTitle(), FilterType.CHIPS, VENUE_CATEGORY_FILTER, venueCategories.toTree(), values[1]),
                FilterViewModel(semantics.getScheduleEasyFiltersTitle(), FilterType.CHIPS, EASY_FILTERS, easyFilters, values[2]),
            )
        }

    private fun List<Category>.childrenOf(parentId: String): List<FilterTreeItem> =
        filter { it.parentId == parentId }.map { FilterTreeItem(it.id, it.name, it.topFilter?.name) }

    /**
     * Ordered by top filter priority, then by the category's own priority, then by name; a missing
     * priority sorts last.
     */
    private fun List<Category>.toTree(): List<FilterTreeItem> =
        sortedWith(compareBy({ it.topFilter?.priority ?: Int.MAX_VALUE }, { it.priority ?: Int.MAX_VALUE }, { it.name }))
            .map { FilterTreeItem(it.id, it.name, it.topFilter?.name) }

    override fun filterPredicate(values: List<*>): Filterable.() -> Boolean {
        // Each selection becomes a set of id strings; a value that isn't a list counts as no
        // selection.
        val selections = values.map { value -> (value as? List<*>)?.map { it.toString() }?.toSet().orEmpty() }
        val andLogic = config.useAndFilterCategoryLogic()
        // Read once here, so this predicate keeps the grouping in effect at this call even if
        // getFilters updates it later.
        val groups = categoryGroups
        return {
            // Every filter must pass: an empty selection lets every item through, and without AND
            // logic one matching id is enough.
            selections.all { selected ->
                when {
                    selected.isEmpty() -> true
                    // With AND logic, the selected ids are grouped by their parent, and the item
                    // needs one id from each group; ids with no known parent all fall into one
                    // null group. For example, with a and b selected under parent P and c under
                    // parent Q, an item with a and c passes, but one with a and b fails.
                    andLogic -> selected.groupBy { groups[it] }.values.all { group -> group.any { it in filterableCategoryIds } }
                    else -> selected.any { it in filterableCategoryIds }
                }
            }
        }
    }

    companion object {
        /**
         * Ids of the three filters built in getFilters.
         */
        const val EASY_FILTERS = "EasyFilters"
        const val SESSION_CATEGORY_FILTER = "SessionCategoryFilter"
        const val VENUE_CATEGORY_FILTER = "VenueCategoryFilter"
    }
}

/**
 * Session filters opened with the given categories already selected.
 */
open class PreFilteredSessionUseCase(
    filterId: String,
    itemsUseCase: AllTemporalItemsUseCase,
    sessionCategoriesUseCase: AllSessionCategoriesUseCase,
    venueCategoriesUseCase: AllVenueCategoriesUseCase,
    easyFiltersUseCase: ScheduleEasyFiltersUseCase,
    semantics: ScheduleSemantics,
    config: ScheduleConfig,
    categoryIds: List<String>? = null,
) : SessionFiltersUseCase(
    filterId,
    itemsUseCase,
    sessionCategoriesUseCase,
    venueCategoriesUseCase,
    easyFiltersUseCase,
    semantics,
    config,
    PageType.Defaults.SCHEDULE,
    listOf(categoryIds.orEmpty(), emptyList<String>(), emptyList<String>()),
)
