package com.selbero.azimov.fragments.notes.view.state

import com.pritelor.mvi.view.MviListViewState
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * The rows of a generic list and its scroll position.
 */
data class GenericListViewState(
    override val items: List<GenericViewModel> = emptyList(),
    val position: Int? = null
) : MviListViewState<GenericViewModel>
