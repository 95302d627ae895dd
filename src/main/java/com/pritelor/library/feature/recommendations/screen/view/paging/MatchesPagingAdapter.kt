package com.pritelor.library.feature.recommendations.screen.view.paging

import android.app.Activity
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.recommendations.screen.view.cells.MatchView
import com.pritelor.library.feature.recommendations.screen.view.cells.MatchViewFactory
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel

/**
 * An adapter for paging through matches
 */
open class MatchesPagingAdapter constructor(
    private val activity: Activity,
    private val matchViewFactory: MatchViewFactory
) : PagingDataAdapter<MatchViewModel, MatchesPagingAdapter.MatchViewHolder>(MatchComparator) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        // viewType is the MatchType ordinal from getItemViewType, so reordering the enum entries
        // changes which view each type gets.
        val matchType = MatchViewModel.MatchType.entries[viewType]
        return MatchViewHolder(activity, matchViewFactory.createMatchView(matchType))
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        val item: MatchViewModel? = getItem(position)
        if (item != null) {
            holder.bind(item)
        } else {
            // Null defines a placeholder item
            holder.bindPlaceholder()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Placeholders (null items) fall back to ordinal 0, so they get the view for the first
        // MatchType entry.
        return item?.matchType?.ordinal ?: 0
    }

    /**
     * Class to manage our Views and prepare for AbsListView
     */
    class MatchViewHolder constructor(
        private val activity: Activity,
        private val view: MatchView
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Sets the match first, then replaces the layout params so every row spans the full width
         * and wraps its height.
         */
        fun bind(value: MatchViewModel) {
            // Update the view
            view.setMatch(activity, value)

            // Full width, height wraps the content
            view.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Tag the view with its own hash code
            view.tag = view.hashCode()
        }

        fun bindPlaceholder() {
            // Placeholders not implemented as of yet...
        }
    }

    /**
     * Class to compare our items
     */
    object MatchComparator : DiffUtil.ItemCallback<MatchViewModel>() {
        /**
         * Identity is serial plus match type plus data object type; the same serial under another
         * type counts as a different item.
         */
        override fun areItemsTheSame(oldItem: MatchViewModel, newItem: MatchViewModel): Boolean {
            // Compare by serial, match type and data object type
            return oldItem.serial == newItem.serial
                    && oldItem.matchType == newItem.matchType
                    && oldItem.dataObjectType == newItem.dataObjectType
        }

        /**
         * The match view models are not data classes, so equality is the same instance: an item a
         * refresh delivers anew, such as one with a changed phrase, is always rebound.
         */
        override fun areContentsTheSame(
            oldItem: MatchViewModel,
            newItem: MatchViewModel
        ): Boolean {
            return oldItem == newItem
        }
    }
}
