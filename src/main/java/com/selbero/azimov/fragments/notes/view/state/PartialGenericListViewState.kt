/*
 * Each subclass is one change, and reduce copies the given state with only the fields that change
 * touches, leaving the rest as they were.
 */
package com.selbero.azimov.fragments.notes.view.state

import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * A change to a [GenericListViewState].
 */
sealed class PartialGenericListViewState {
    data class Items(val items: List<GenericViewModel>) : PartialGenericListViewState()

    data class Position(val position: Int?) : PartialGenericListViewState()

    class Loading : PartialGenericListViewState()

    class Empty : PartialGenericListViewState()

    data class Data(val items: List<GenericViewModel>) : PartialGenericListViewState()

    data class Error(val error: Throwable) : PartialGenericListViewState()

    /**
     * Items and Position touch only their own field; Data and Empty also end loading and clear the
     * error, while Error keeps the current items.
     */
    fun reduce(state: GenericListViewState): GenericListViewState = when (this) {
        is Items -> state.copy(items = items)
        is Position -> state.copy(position = position)
        is Loading -> state.copy(loading = true, error = null)
        is Empty -> state.copy(loading = false, items = emptyList(), error = null)
        is Data -> state.copy(loading = false, items = items, error = null)
        is Error -> state.copy(loading = false, error = error)
    }
}
