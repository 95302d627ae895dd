/*
 * Shows the event's days as a horizontal RecyclerView and leaves all day state to its
 * DaySelectorAdapter, which holds the list and the selected index. initView must run before
 * setDays or updatePosition. Until then the adapter reference is null and both calls do nothing.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel

/**
 * The row of the event's days above the schedule: tapping a day reports its
 * [PositionViewModel.Day]; the schedule's scrolling moves the selection through [updatePosition].
 */
class DaySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var daySelectorAdapter: DaySelectorAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Hands the callback to the adapter before attaching it, so cells bound right away already
     * report taps.
     */
    fun initView(adapter: DaySelectorAdapter, onDaySelected: (PositionViewModel) -> Unit) {
        daySelectorAdapter = adapter
        adapter.onDaySelected = onDaySelected
        this.adapter = adapter
    }

    fun setDays(days: List<EventDayViewModel>) {
        daySelectorAdapter?.setDays(days)
    }

    fun updatePosition(update: PositionUpdate<*>) {
        val adapter = daySelectorAdapter ?: return
        // If the day is not in the list, select returns null and neither the selection nor the
        // scroll moves.
        val index = adapter.select(update.position.day) ?: return
        // Scrolling is animated only when the update asks for it; otherwise the list jumps
        // straight to the cell.
        if (update.smoothScroll) smoothScrollToPosition(index) else scrollToPosition(index)
    }
}
