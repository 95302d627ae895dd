/*
 * Defines the partial states, each of which turns a previous FilterViewState into the next one
 * through reduce. Loading and Error build a fresh state, so any loaded data and the applied flag
 * are dropped. The other cases copy the previous state and leave data as it was when none is
 * loaded. Count and Apply take caller-supplied functions, one to build the match test and one to
 * save the filters.
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialFilterViewState : MviPartialState<FilterViewState>(), Serializable {

    class InitialData(private val filterData: FilterDataViewModel) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            return previousState.copy(
                loading = false,
                data = filterData,
                error = null
            )
        }
    }

    class Loading : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Starts from the defaults, so data, error and applied are all cleared while loading.
            return FilterViewState(loading = true)
        }
    }

    data class Error(private val reason: Throwable) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Also starts from the defaults, which discards any data shown before the failure.
            return FilterViewState(loading = false, error = reason)
        }
    }

    data class UpdateFilterState(private val index: Int, private val newState: Any) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Only the filter at index gets newState, and an index outside the list changes
            // nothing.
            return previousState.copy(
                data = previousState.data?.copy(
                    filters = previousState.data?.filters?.mapIndexed { i, model ->
                        return@mapIndexed if (i == index) {
                            model.copy(state = newState)
                        } else model
                    } ?: emptyList()
                )
            )
        }
    }

    data class UpdateValues(private val newValues: List<Any>) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            return previousState.copy(
                data = previousState.data?.copy(
                    filters = previousState.data?.filters?.mapIndexed { i, model ->
                        return@mapIndexed model.copy(currentValue = newValues[i], valueUpdated = true)
                    } ?: emptyList()
                )
            )
        }
    }

    data class Count(
        private val filterIndex: Int,
        private val newValue: Any,
        private val filterPredicate: (List<*>.() -> (Filterable.() -> Boolean))
    ) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Only the filter at filterIndex takes newValue, with valueUpdated set to false.
            val updatedList = previousState.data?.filters?.mapIndexed { i, model ->
                return@mapIndexed if (i == filterIndex) {
                    model.copy(currentValue = newValue, valueUpdated = false)
                } else model
            }
            // filterPredicate receives every filter's current value in order and returns the test
            // each countList item must pass. For example, if 4 of 10 items pass, currentCount
            // becomes 4.
            return previousState.copy(
                data = previousState.data?.let {
                    // Recount the items matching the updated filter values
                    val newFiltered = it.countList.filter(filterPredicate(updatedList?.map {
                        it.currentValue
                    } as List<*>))
                    it.copy(
                        filters = updatedList ?: it.filters,
                        currentCount = newFiltered.size
                    )
                })
        }
    }

    data class SimpleCount(val count: Int) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Sets the count directly instead of recounting through a predicate.
            return previousState.copy(
                data = previousState.data?.copy(
                    currentCount = count
                )
            )
        }
    }

    class Apply(private val saveFunc: (filters: List<FilterViewModel>) -> Unit) :
        PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // saveFunc runs inside reduce, before applied is set, and applied becomes true even
            // when no data is loaded.
            previousState.data?.filters?.let { saveFunc(it) }
            return previousState.copy(applied = true)
        }
    }

}
