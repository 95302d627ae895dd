package com.pritelor.mvi.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable

/**
 * A list adapter over the rows of an MVI list screen ([items], set by the screen on each state).
 * [setItems] applies a new list with the changes [getDiffCallBack] finds.
 */
abstract class MviListAdapter<T> : RecyclerView.Adapter<MviListViewHolder<T>>() {
    open var items: List<T> = emptyList()

    override fun getItemCount(): Int = items.size

    /** Applies [list] and tells the list view what changed. */
    open fun setItems(list: List<T>): Completable = Completable.fromAction {
        val diff = DiffUtil.calculateDiff(getDiffCallBack(items, list))
        items = list
        diff.dispatchUpdatesTo(this)
    }

    open fun getDiffCallBack(oldList: List<T>, newList: List<T>): DiffUtil.Callback =
        DiffCallback(oldList, newList)

    /**
     * Rows are the same item and have the same content when they are equal.
     */
    open class DiffCallback<T>(
        protected val oldList: List<T>,
        protected val newList: List<T>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
