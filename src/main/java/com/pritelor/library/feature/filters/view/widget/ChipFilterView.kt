/*
 * Builds a titled, expandable group of selectable chips from a list of FilterTreeItem and
 * publishes the IDs of the checked chips. initView must run first: it drops earlier subscriptions
 * and views, inflates the category layout, fills a FilterChipGroup and records each chip in
 * checkMap by ID, then wires the expander and select-all controls. Chip changes and updateValue
 * both end in sendUpdate, which pushes the checked IDs to selectionOutput. Expansion changes go to
 * stateOutput as a Boolean.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A filter view for a group of checkboxes which will be themed after the filters.
 *
 * The filter data can be a list of [FilterTreeItem]. The data is a [List] of [String] IDs.
 */
open class ChipFilterView @JvmOverloads constructor(context: Context, val forceShowSelectAll: Boolean = false, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), FilterView {
    override val view: View
        get() = this

    /**
     * Being a BehaviorSubject, it replays the latest selection to each new subscriber of
     * selectionOutput.
     */
    protected open val selectionChangedSubject = BehaviorSubject.create<List<String>>()
    override lateinit var selectionOutput: Observable<Any>
    protected open lateinit var semantics: FilterSemantics
    protected open val disposables = CompositeDisposable()
    /**
     * Keys are item IDs; a later item with the same ID replaces the earlier chip's entry.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()
    protected open lateinit var theme: FilterTheme
    /**
     * Gives the chips a Material Components theme whatever the host context's theme is.
     */
    protected val materialContext: Context =
            ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light)
    override fun initView(
            title: String,
            semantics: FilterSemantics,
            theme: FilterTheme,
            sourceData: Any,
            state: Any?,
            config: ScheduleConfig
    ) {
        // Resetting first lets initView run again without stacking subscriptions, stale chips or
        // duplicate layouts.
        disposables.clear()
        checkMap.clear()
        removeAllViews()
        // Any other source data leaves the view empty and the outputs unassigned.
        if (!(sourceData is List<*> && sourceData.all { it is FilterTreeItem })) return
        // The state is the expanded flag; a state of any other type builds nothing.
        if (state == null || state is Boolean) {
            this.theme = theme
            this.semantics = semantics
            val item = LayoutInflater.from(context).inflate(
                R.layout.filters_flat_category_list,
                this, false)

            (sourceData as List<FilterTreeItem>).filter { it.groupName != "HideGroup" }.apply {
                // If the list is empty or every item is in "HideGroup", the view hides itself and
                // its selection output completes without values.
                if (isEmpty()) {
                    selectionOutput = Observable.empty()
                    visibility = GONE
                    return
                }
                selectionOutput = selectionChangedSubject.cast(Any::class.java)
                stateOutput = stateSubject.cast(Any::class.java)

                // A null state starts the group collapsed.
                val expand = (state as? Boolean) ?: false
                val chipsView = FilterChipGroup(materialContext).also {
                    it.setTheme(this@ChipFilterView.theme)
                    forEach { item ->
                       checkMap[item.id] = it.addItem(id = item.id, name = item.name)
                    }
                }

                val expandableView = item.requireViewById<ExpandableView>(R.id.expandable_view)
                expandableView.semantics = semantics
                expandableView.addContent(chipsView)

                // Select-all needs forceShowSelectAll with at least two items, or a count reaching
                // the config minimum; for example, with the flag set, one item and a minimum of 3,
                // no checkbox is shown.
                if ((forceShowSelectAll && this.size > 1) || size >= config.minSubcategoryCount()) {
                    expandableView.selectAllColorStateList = theme.getSelectAllColor()
                    expandableView.selectAllCheckBoxTitleColor = theme.selectAllCheckBoxTitle
                    expandableView.enableSelectButton {
                        chipsView.selectAllToggle(
                                (it as CheckBox).isChecked)
                    }
                }
                expandableView.setDeselectHelper {
                    chipsView.selectAllToggle(false)
                }
                expandableView.expanderClosedColor = theme.expanderColorClosed
                expandableView.expanderOpenColor = theme.expanderColorOpen
                expandableView.countTextColor = theme.chipCounterTextColor

                expandableView.titleText.let {
                    it.text = title
                    it.contentDescription = title
                }
                expandableView.expanded = expand
                // Forwarding expansion lets the caller pass it back as state on the next initView.
                expandableView.onExpansionListener = {
                    stateSubject.onNext(it)
                }

                // Each chip change republishes the IDs and refreshes the counter and the
                // select-all checkbox.
                disposables.add(chipsView.selectionOutput.subscribe {
                    sendUpdate()
                    expandableView.count = chipsView.checkedCount
                    expandableView.setSelectAllCheckedState(chipsView.isEverythingSelected)
                })

                addView(item)
            }

        }
    }

    override var stateOutput: Observable<Any>? = null
    protected open val stateSubject = BehaviorSubject.create<Boolean>()
    /**
     * Lists holding anything but strings are ignored, and IDs with no chip are skipped.
     */
    override fun updateValue(newValue: Any) {
        if (!(newValue is List<*> && newValue.all { it is String })) return

        checkMap.forEach {
            // Only chips whose state differs are toggled.
            if (newValue.contains(it.key) != it.value.isChecked)
                it.value.isChecked = newValue.contains(it.key)
        }
        sendUpdate()
    }

    protected open fun sendUpdate() {
        // mutableMapOf keeps insertion order, so with items a, b, c and b, c checked the output is
        // [b, c].
        selectionChangedSubject.onNext(checkMap.filter { it.value.isChecked }.keys.toList())
    }
}
