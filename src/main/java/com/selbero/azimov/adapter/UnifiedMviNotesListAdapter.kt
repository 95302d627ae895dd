/*
 * Shows each GenericViewModel from the items of MviListAdapter as a plain TextView holding its
 * toString text. There is one view type, and the count comes straight from items.
 */
package com.selbero.azimov.adapter

import android.view.ViewGroup
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * The notes list's adapter (favorites with notes).
 */
open class UnifiedMviNotesListAdapter : MviListAdapter<GenericViewModel>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<GenericViewModel> =
        object : MviListViewHolder<GenericViewModel>(android.widget.TextView(parent.context)) {
            override fun onBind(item: GenericViewModel) {
                (itemView as android.widget.TextView).text = item.toString()
            }
        }

    override fun onBindViewHolder(holder: MviListViewHolder<GenericViewModel>, position: Int) {
        // Position indexes items directly, which stays in range because getItemCount is
        // items.size.
        holder.onBind(items[position])
    }
}
