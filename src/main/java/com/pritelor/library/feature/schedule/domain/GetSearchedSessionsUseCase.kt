package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.cast
import java.util.concurrent.TimeUnit

/**
 * Joins repository search results with the items produced by every TemporalItemsUseCase so callers
 * get the UI-facing item for each matched session.
 */
open class GetSearchedSessionsUseCase(
    protected open val repository: ScheduleRepository,
    protected open val transformer: ScheduleSessionTransformer,
    private val allTemporalItemUseCases: List<TemporalItemsUseCase>
) {

    fun getSearchedSessions(searchStr: String, includedTypes: List<String>):
            Observable<List<TemporalScheduleItem>> {
        // To get the search results, pass the search string and the included types to the repository.
        val sessions = getSearchedResultsSessions(searchStr, includedTypes)

        // An observable of all temporal schedule items will be needed to map items in search results
        // to items with abstract types that represent them in the UI.
        val allItems = getAllItems()

        // Combine the latest of the two datasets and keep the schedule items matching the search
        // results, in the order of the search results.
        val searchedItems = Observable.combineLatest(
            sessions,
            allItems,
            BiFunction<List<TemporalScheduleItem>, List<TemporalScheduleItem>, List<TemporalScheduleItem>> { searchedSessions, allItems ->
                val idMap = allItems.associateBy { it.id.id }
                // Search results whose ID has no matching item are dropped, so the output can be
                // shorter than the search results; if two items share an ID, associateBy keeps the
                // last one.
                searchedSessions.mapNotNull { session -> idMap[session.id.id] }
            }
        )

        return searchedItems
    }

    /**
     * Debounce holds each result for 100 ms and drops it if a newer one arrives within that
     * window.
     */
    private fun getSearchedResultsSessions(searchStr: String, includedTypes: List<String>):
            Observable<List<TemporalScheduleItem>> = repository.getSearchedSessions(searchStr, includedTypes)
        .map { list -> list.map(transformer::transform) }
        .toObservable()
        .debounce(100, TimeUnit.MILLISECONDS)
        .cast<List<TemporalScheduleItem>>()

    /**
     * combineLatest emits nothing until every use case has emitted at least once, and with an
     * empty use case list it completes without emitting, so the combination above never emits either.
     */
    private fun getAllItems(): Observable<List<TemporalScheduleItem>> =
        Observable.combineLatest(
            allTemporalItemUseCases.map { it.getTemporalItems() },
        ) { it.toList() }
            .cast(List::class.java)
            .map { list -> (list as List<List<TemporalScheduleItem>>).flatten() }
}
