package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.cast
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Joins sessions that have notes with the items from every TemporalItemsUseCase, returning those
 * items sorted by start time and then name.
 */
open class GetSessionsWithNotesUseCase(
    protected open val repository: ScheduleRepository,
    protected open val transformer: ScheduleSessionTransformer,
    private val allTemporalItemUseCases: List<TemporalItemsUseCase>
) {

    fun getSessionsWithNotes(includedTypes: List<String>): Observable<List<TemporalScheduleItem>> {
        // An observable that will stream sessions with notes from the repository.
        val sessions = getSessionsWithNotesResults(includedTypes)

        // An observable of all temporal schedule items will be needed to map sessions with notes
        // to items with abstract types that represent them in the UI.
        val allItems = getAllItems()

        // Combine the two datasets and keep the schedule items of the sessions with notes.
        val sessionsWithNotes = Observable.combineLatest(
            sessions,
            allItems,
            BiFunction<List<TemporalScheduleItem>, List<TemporalScheduleItem>, List<TemporalScheduleItem>> { noteSessions, allItems ->
                // Collect all session item IDs with notes in a set to avoid linear search of list.
                val sessionIds = noteSessions.map { it.id.id }.toSet()

                // Return the sorted list of schedule items that have notes.
                allItems.filter { sessionIds.contains(it.id.id) }
                    .sortedWith(getComparator())
            }
        )

        // Each emission pairs the latest notes result with the latest
        // combined item list.
        return sessionsWithNotes
    }

    private fun getSessionsWithNotesResults(includedTypes: List<String>):
            Observable<List<TemporalScheduleItem>> = repository.getSessionsWithNotes(includedTypes)
        .map { it.map { transformer.transform(it) } }
        .map { it.sortedWith(getComparator()) }
        .toObservable()
        .debounce(100, TimeUnit.MILLISECONDS)
        .cast<List<TemporalScheduleItem>>()

    /**
     * Emits only after every use case has emitted once; each emission flattens all their lists
     * into one, keeping use case order.
     */
    private fun getAllItems(): Observable<List<TemporalScheduleItem>> =
        Observable.combineLatest(
            allTemporalItemUseCases.map { it.getTemporalItems() },
        ) { it.toList() }
            .cast(List::class.java)
            .map { list -> (list as List<List<TemporalScheduleItem>>).flatten() }

    /**
     * Name is lowercased with the default locale so ordering ignores case; items with equal start
     * times are ordered by name. Subclasses may override this ordering.
     */
    protected open fun getComparator(): Comparator<TemporalScheduleItem> =
        compareBy(
            { it.timeStart },
            { it.name.lowercase(Locale.getDefault()) }
        )
}
