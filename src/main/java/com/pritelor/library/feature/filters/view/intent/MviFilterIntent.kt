package com.pritelor.library.feature.filters.view.intent

import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.mvi.intent.MviIntent

/**
 * What the filter screen (and the schedule's filter bar) asks the filter view model to do. The
 * index of a filter is its place in the filter list.
 */
sealed class MviFilterIntent : MviIntent {

    /** Loads the filters of [filterId]. */
    data class Initialize(val filterId: String?) : MviFilterIntent()

    /** A filter's value changed in the filter screen; the result count follows it. */
    data class Update(val index: Int, val value: Any) : MviFilterIntent()

    /** A filter's value changed in the schedule's bottom sheet; the result count follows it. */
    data class ValueChanged(val index: Int, val value: Any) : MviFilterIntent()

    /** A filter view's own state (e.g. which groups are open) changed. */
    data class UpdateState(val index: Int, val state: Any) : MviFilterIntent()

    /** Puts back the filters and count from before the bottom sheet was opened. */
    data class UndoCategoryChanges(val filters: List<FilterViewModel>, val count: Int) : MviFilterIntent()

    /** Every filter back to its default value. */
    object Reset : MviFilterIntent()

    /** Saves the values shown as the filter's applied values. */
    object Apply : MviFilterIntent()
}
