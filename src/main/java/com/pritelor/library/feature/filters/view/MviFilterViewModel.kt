/*
 * Turns filter intents into partial states that the MviViewModel base reduces into a
 * FilterViewState, exposed as filterViewState. Initialize must come first. It looks up the use
 * case in the registry and keeps combining that use case's filter models with its filterables.
 * Until the use case exists, the count, reset and apply paths do nothing. Counts come from the use
 * case's filter predicate, and Apply hands the shown current values back to the use case.
 */
package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The filters of one filter id (from the [registry]'s use case): their values as shown, how many
 * items those values keep out of all, and applying them.
 */
open class MviFilterViewModel(protected val registry: FilterRegistry) :
    MviViewModel<MviFilterIntent, FilterViewState, PartialFilterViewState>(FilterViewState()) {

    val filterViewState: Observable<FilterViewState>
        get() = state

    /**
     * Together with useCase, this lets initialize skip a repeat of the id it has already loaded.
     */
    protected var filterId: String? = null

    protected var useCase: FiltersUseCase? = null

    protected val loading = CompositeDisposable()

    override fun onIntent(intent: MviFilterIntent) {
        when (intent) {
            is MviFilterIntent.Initialize -> initialize(intent.filterId)
            is MviFilterIntent.Update -> count(intent.index, intent.value)
            is MviFilterIntent.ValueChanged -> count(intent.index, intent.value)
            is MviFilterIntent.UpdateState -> reduce(PartialFilterViewState.UpdateFilterState(intent.index, intent.state))
            is MviFilterIntent.UndoCategoryChanges -> stateSubject.value?.data?.let {
                // This acts only once data has been loaded; it replaces the filters and count and
                // keeps the rest of the loaded data.
                reduce(PartialFilterViewState.InitialData(it.copy(filters = intent.filters, currentCount = intent.count)))
            }
            MviFilterIntent.Reset -> reset()
            MviFilterIntent.Apply -> reduce(PartialFilterViewState.Apply { filters ->
                useCase?.apply(filters.map { it.currentValue })
            })
        }
    }

    /**
     * Loads the filters of [id] and keeps following them (applying changes their values); the
     * same id twice keeps what is shown.
     */
    protected open fun initialize(id: String?) {
        // The same id with no use case, as after an error, is looked up again.
        if (id == filterId && useCase != null) return
        // Drops the previous id's subscription so that its late emissions can't overwrite the new
        // state.
        loading.clear()
        filterId = id
        val filters = id?.let { registry.getUseCase(it) }
        // Stored even when null, so after an error the count, reset and apply paths become no-ops.
        useCase = filters
        if (filters == null) {
            reduce(PartialFilterViewState.Error(IllegalArgumentException("No filters for $id")))
            return
        }
        reduce(PartialFilterViewState.Loading())
        loading.add(
            Observable.combineLatest(filters.getFilters(), filters.getFilterables()) { models, filterables ->
                val predicate = filters.filterPredicate(models.map { it.currentValue })
                // Example: 10 filterables of which 4 satisfy the predicate built from the current
                // values give a total of 10 and a count of 4.
                FilterDataViewModel(models, filterables.size, filterables.count { it.predicate() }, filterables)
            }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { reduce(PartialFilterViewState.InitialData(it)) },
                    { reduce(PartialFilterViewState.Error(it)) }
                )
        )
    }

    protected open fun count(index: Int, value: Any) {
        val filters = useCase ?: return
        reduce(PartialFilterViewState.Count(index, value) { filters.filterPredicate(this) })
    }

    protected open fun reset() {
        val filters = useCase ?: return
        val defaults = filters.defaultValues()
        reduce(PartialFilterViewState.UpdateValues(defaults))
        // Without loaded data the defaults are shown, but no count is recomputed.
        val countList = stateSubject.value?.data?.countList ?: return
        val predicate = filters.filterPredicate(defaults)
        reduce(PartialFilterViewState.SimpleCount(countList.count { it.predicate() }))
    }

    override fun onCleared() {
        loading.dispose()
        super.onCleared()
    }
}
