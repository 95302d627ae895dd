package com.pritelor.mvi.view

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over the rows of an MVI list screen ([items], set by the screen on each state).
 */
abstract class MviListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    open var items: List<T> = emptyList()
}
