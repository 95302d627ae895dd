package com.brabevel.core.map.views.helper_views

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that shows one item of type [T]; subclasses bind the item's fields in [bindItem] and
 * call super first so [item] holds the bound model.
 */
internal abstract class BaseRecyclerViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: T? = null
        private set

    open fun bindItem(item: T) {
        this.item = item
    }
}

/**
 * A list adapter over a plain list of [T]: subclasses make the holders in [createNewViewHolder];
 * [setItems] replaces the list and redraws it.
 */
internal abstract class BaseRecyclerViewAdapter<T> : RecyclerView.Adapter<BaseRecyclerViewHolder<T>>() {
    protected val items: MutableList<T> = ArrayList()

    abstract fun createNewViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T> =
        createNewViewHolder(parent, viewType)

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<T>, position: Int) {
        viewHolder.bindItem(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): T = items[position]

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
