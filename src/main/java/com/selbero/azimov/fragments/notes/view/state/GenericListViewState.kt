package com.selbero.azimov.fragments.notes.view.state

import com.pritelor.mvi.view.MviListViewState
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * The rows of a generic list, its scroll position, and whether it is loading or failed.
 */
data class GenericListViewState(
    val loading: Boolean = false,
    override val items: List<GenericViewModel> = emptyList(),
    val position: Int? = null,
    val error: Throwable? = null
) : MviListViewState<GenericViewModel>
