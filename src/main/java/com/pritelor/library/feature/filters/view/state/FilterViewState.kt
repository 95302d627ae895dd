/*
 * Holds the filter screen's state: a loading flag, the loaded filter data, the last error, and
 * whether the current filters have been applied.
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.schedule.view.state.MviDataState

data class FilterViewState(
    override val loading: Boolean = false,
    override val data: FilterDataViewModel? = null,
    override val error: Throwable? = null,
    val applied: Boolean = false
) : MviDataState<FilterDataViewModel>
