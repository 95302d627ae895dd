/*
 * Binds one chip view to one value of one filter of the use case picked by the filter id. A click
 * toggles that value in the applied values and reports an analytics event. A subscription to the
 * applied values keeps the chip's checked state in line. All of this is wired in doUpdate, after
 * the base helper's own update.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.domain.BottomSheetFilterTrackEvent
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * One easy-filter chip of the schedule's filter bar: it stands for the value [filterType] of the
 * filter at [filterIndex]; tapping it adds or removes that value and applies the filter, and it is
 * checked while the applied values hold it.
 */
open class ScheduleEasyFilterHelper(
    protected val view: View,
    protected val label: TextView,
    theme: FilterTheme,
    protected val filterType: String,
    protected val filterLabel: String,
    protected val context: Context,
    protected val filterIndex: Int,
    path: String,
    registry: FilterRegistry,
    protected val analyticsTrackUseCase: AnalyticsTrackUseCase
) : FilterHelper(null, theme, path, context as Activity, registry) {

    override fun doUpdate(newFilterId: String?) {
        super.doUpdate(newFilterId)
        label.text = filterLabel
        // With no use case or a negative index, only the label is set; the chip gets no click
        // handler and no checked state.
        val useCase = newFilterId?.let { registry.getUseCase(it) } ?: return
        if (filterIndex < 0) return
        view.setOnClickListener {
            // Reads the applied values by blocking for the first emission of values().
            val values = useCase.values().blockingFirst()
            val current = (values.getOrNull(filterIndex) as? List<*>).orEmpty()
            // Example: current [a] with filterType b gives [a, b]; with filterType a it gives [].
            val toggled = if (current.contains(filterType)) current - filterType else current + filterType
            useCase.apply(values.mapIndexed { index, value -> if (index == filterIndex) toggled else value })
            trackEvent(bottomSheet = false)
        }
        disposables.add(
            useCase.values()
                .map { values -> (values.getOrNull(filterIndex) as? List<*>)?.contains(filterType) == true }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { checked -> (view as? CompoundButton)?.isChecked = checked }
        )
    }

    /**
     * bottomSheet picks the kind and the source of the event: Categorical from bottom_sheet, or
     * Easy from chip.
     */
    open fun trackEvent(bottomSheet: Boolean) {
        analyticsTrackUseCase.track(
            BottomSheetFilterTrackEvent(
                if (bottomSheet) "Categorical" else "Easy",
                filterLabel,
                if (bottomSheet) "bottom_sheet" else "chip",
                listOf(filterType),
                listOf(filterLabel)
            )
        )
    }
}
