package com.selbero.azimov.fragments.notes.view.state

import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * A change to a [GenericListViewState].
 */
sealed class PartialGenericListViewState {
    data class Items(val items: List<GenericViewModel>) : PartialGenericListViewState()

    data class Position(val position: Int?) : PartialGenericListViewState()

    fun reduce(state: GenericListViewState): GenericListViewState = when (this) {
        is Items -> state.copy(items = items)
        is Position -> state.copy(position = position)
    }
}
