package com.pritelor.library.feature.filters.view

import android.content.Context
import android.view.View
import com.pritelor.library.feature.filters.types.FilterType
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.filters.view.widget.ChipFilterView
import com.pritelor.library.feature.filters.view.widget.ChipTreeFilterView
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import io.reactivex.rxjava3.core.Observable

/**
 * One filter on the filter screen.
 */
interface FilterView {
    val view: View

    /** The selected value on each change. */
    val selectionOutput: Observable<Any>

    /** The view's own state (e.g. expanded) on each change, if it has one. */
    val stateOutput: Observable<Any>?

    fun initView(
        title: String,
        semantics: FilterSemantics,
        theme: FilterTheme,
        sourceData: Any,
        state: Any?,
        config: ScheduleConfig
    )

    fun updateValue(newValue: Any)
}

/**
 * Builds the view of a filter type.
 */
fun interface FilterViewFactory {
    fun create(type: FilterType, context: Context): FilterView?
}

/**
 * The factory of the built-in filter types.
 */
object DefaultFilterViewFactory : FilterViewFactory {
    override fun create(type: FilterType, context: Context): FilterView? = when (type) {
        FilterType.CHIPS -> ChipTreeFilterView(context)
        FilterType.CHIPS_SELECT_ALL -> ChipFilterView(context, forceShowSelectAll = true)
    }
}
