/*
 * Shows group headers and schedule item rows in one list: a new list given to the adapter is
 * diffed by DiffCallback, and each row is mapped to one of two view types, each with its own
 * layout and holder. The click and list-changed listeners are nullable fields filled by the
 * setters. Item holders read the click listener only when a row is tapped, so it may be set before
 * or after rows exist. Because the row model is a sealed interface, the type checks in
 * getItemViewType and onBindViewHolder cover every row kind.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.pointr.R
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.presentation.theme.PointrTheme

/**
 * The quick action list: group headers and schedule item rows, as
 * [com.pritelor.pointr.presentation.transformer.PointrQuickActionTransformer] orders them.
 */
class QuickActionListAdapter(
    private val theme: PointrTheme,
    private val dateFormatter: ScheduleDateFormatter
) : ListAdapter<QuickActionListItemViewModel, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; any id other
     * than HEADER_VIEW_TYPE gets an item holder.
     */
    companion object {
        const val HEADER_VIEW_TYPE = 0
        const val ITEM_VIEW_TYPE = 1

        /**
         * Identity and content checks that let DiffUtil animate only real changes between two
         * submitted lists.
         */
        private val DiffCallback = object : DiffUtil.ItemCallback<QuickActionListItemViewModel>() {
            override fun areItemsTheSame(
                oldItem: QuickActionListItemViewModel,
                newItem: QuickActionListItemViewModel
            ): Boolean = when {
                // Two schedule rows are the same row when their item identifiers match, so an
                // edited item is rebound in place rather than removed and reinserted. Headers, and
                // a header set against a data row, fall back to equals; rows of different classes
                // are never equal.
                oldItem is QuickActionListItemDataViewModel && newItem is QuickActionListItemDataViewModel ->
                    oldItem.data.identifier == newItem.data.identifier
                else -> oldItem == newItem
            }

            // Full data class equality. A row with the same identifier but changed data fails this
            // check and is bound again.
            override fun areContentsTheSame(
                oldItem: QuickActionListItemViewModel,
                newItem: QuickActionListItemViewModel
            ): Boolean = oldItem == newItem
        }
    }

    /**
     * Both listeners stay null until their setters run; clicks or list changes before that are
     * ignored.
     */
    private var onItemClick: ((PointrScheduleItem) -> Unit)? = null
    private var onListChanged: (() -> Unit)? = null

    fun setOnItemClick(onItemClick: (PointrScheduleItem) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setOnListChanged(onListChanged: () -> Unit) {
        this.onListChanged = onListChanged
    }

    /**
     * Runs once the new list is committed. Calling the listener after super means it sees the
     * updated currentList.
     */
    override fun onCurrentListChanged(
        previousList: MutableList<QuickActionListItemViewModel>,
        currentList: MutableList<QuickActionListItemViewModel>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        onListChanged?.invoke()
    }

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is QuickActionListItemHeaderViewModel -> HEADER_VIEW_TYPE
        is QuickActionListItemDataViewModel -> ITEM_VIEW_TYPE
    }

    /**
     * Inflates without attaching to the parent (false), as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER_VIEW_TYPE) {
            QuickActionHeaderViewHolder(inflater.inflate(R.layout.item_quick_action_header, parent, false))
        } else {
            // The lambda looks up onItemClick when the row is tapped, not when the holder is
            // built.
            QuickActionItemViewHolder(
                theme,
                dateFormatter,
                false,
                null,
                inflater.inflate(R.layout.item_quick_action, parent, false)
            ) { onItemClick?.invoke(it) }
        }
    }

    /**
     * The safe casts skip binding when a holder does not match its row's kind, instead of
     * throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is QuickActionListItemHeaderViewModel -> (holder as? QuickActionHeaderViewHolder)?.onBind(item.title)
            is QuickActionListItemDataViewModel -> (holder as? QuickActionItemViewHolder)?.onBind(item.data)
        }
    }
}
