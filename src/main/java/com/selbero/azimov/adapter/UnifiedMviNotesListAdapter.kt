package com.selbero.azimov.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.mvi.view.MviListAdapter
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel

/**
 * The notes list's adapter (favorites with notes).
 */
open class UnifiedMviNotesListAdapter : MviListAdapter<GenericViewModel>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(android.widget.TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as android.widget.TextView).text = items[position].toString()
    }
}
