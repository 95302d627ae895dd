package com.pritelor.mvi.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of an [MviListAdapter]: [onBind] shows one item.
 */
abstract class MviListViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(item: T)
}
