/*
 * Builds checkable chips one at a time with addItem, styling each with the theme set beforehand.
 * Every chip's checked change goes into one selection stream. Callers then read checkedCount and
 * isEverythingSelected.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.widget.Checkable
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The chips of one filter group, coloured by the filter theme; emits on every chip change.
 */
open class FilterChipGroup(context: Context) : ChipGroup(context) {
    /**
     * Only chips added after setTheme get its colours.
     */
    protected var chipTheme: FilterTheme? = null
    protected val chips = mutableListOf<Chip>()
    protected val selectionSubject = PublishSubject.create<Unit>()

    val selectionOutput: Observable<Unit> = selectionSubject

    val checkedCount: Int
        get() = chips.count { it.isChecked }

    /**
     * True for a group with no chips.
     */
    val isEverythingSelected: Boolean
        get() = chips.all { it.isChecked }

    fun setTheme(theme: FilterTheme) {
        chipTheme = theme
    }

    /**
     * The chip's tag holds the id, which maps a checked chip back to its id.
     */
    fun addItem(id: String, name: String): Checkable = Chip(context).also { chip ->
        chip.tag = id
        chip.text = name
        chip.isCheckable = true
        chipTheme?.let {
            chip.chipBackgroundColor = it.getChipBackground()
            chip.chipStrokeColor = it.getChipBorder()
            chip.setChipStrokeWidthResource(R.dimen.schedule_filters_button_border_width)
            chip.setTextColor(it.getChipText())
        }
        // This fires for programmatic changes too, so selectAllToggle emits once for each chip
        // whose state actually changes.
        chip.setOnCheckedChangeListener { _, _ -> selectionSubject.onNext(Unit) }
        chips.add(chip)
        addView(chip)
    }

    fun selectAllToggle(selected: Boolean) {
        chips.forEach { it.isChecked = selected }
    }
}
