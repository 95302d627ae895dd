package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import io.reactivex.rxjava3.core.Observable

/**
 * Chips of a category tree: the items without children in one [ChipFilterView], and each item
 * with children as a [ChipFilterView] of its own under it, whose expandable view is tagged with
 * the item's id (the schedule's bottom sheet shows that view for a grouped easy filter). The value
 * is the list of the selected ids of all of them.
 */
open class ChipTreeFilterView(context: Context) : LinearLayout(context), FilterView {
    override val view: View
        get() = this
    override lateinit var selectionOutput: Observable<Any>
    override var stateOutput: Observable<Any>? = null
    protected val parts = mutableListOf<ChipFilterView>()

    init {
        orientation = VERTICAL
    }

    override fun initView(
        title: String,
        semantics: FilterSemantics,
        theme: FilterTheme,
        sourceData: Any,
        state: Any?,
        config: ScheduleConfig
    ) {
        parts.clear()
        removeAllViews()
        val groups = (sourceData as? List<*>)?.filter { (it as? FilterTreeItem)?.children?.isNotEmpty() == true }.orEmpty()
        parts += ChipFilterView(context).apply {
            initView(title, semantics, theme, (sourceData as? List<*>)?.minus(groups.toSet()) ?: sourceData, state, config)
        }
        groups.filterIsInstance<FilterTreeItem>().forEach { group ->
            parts += ChipFilterView(context).apply {
                initView(group.name, semantics, theme, group.children, state, config)
                findViewById<View>(R.id.expandable_view)?.tag = group.id
            }
        }
        parts.forEach { addView(it) }
        stateOutput = parts.first().stateOutput
        // A part without chips completes at once without a value; only the others are combined.
        val outputs = parts.filter { it.visibility != GONE }.map { it.selectionOutput }
        selectionOutput = if (outputs.isEmpty()) Observable.empty() else Observable.combineLatest(outputs) { values ->
            values.flatMap { it as List<*> }
        }
    }

    override fun updateValue(newValue: Any) = parts.forEach { it.updateValue(newValue) }
}
