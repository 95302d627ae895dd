package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import com.pritelor.mvi.view.MviListViewHolder

/**
 * A schedule row. [onPartialBind] takes the payloads of a change to the row's item; by default
 * it binds the item in full.
 */
abstract class ScheduleViewHolder<T>(itemView: View) : MviListViewHolder<T>(itemView) {
    open fun onPartialBind(item: T, payloads: List<Any>) {
        onBind(item)
    }
}
