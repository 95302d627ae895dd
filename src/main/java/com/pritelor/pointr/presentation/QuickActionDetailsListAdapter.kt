/*
 * Shows a list of QuickActionDetailViewModelHolder items as two kinds of RecyclerView rows: a
 * schedule session cell when the holder has a sessionViewModel, and a quick-action row otherwise.
 * getItemViewType makes that choice. onCreateViewHolder builds the session cell through the
 * factory registry and falls back to inflating a quick-action row if that fails. onBindViewHolder
 * repeats the same null test to decide how to bind. ListAdapter diffs updates with DiffCallback,
 * and taps on quick-action rows are passed to onItemClick.
 */
package com.pritelor.pointr.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.pointr.R
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionItemViewHolder
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class QuickActionDetailsListAdapter(
    private val theme: PointrTheme,
    private val dateFormatter: ScheduleDateFormatter,
    private val fragmentActivity: FragmentActivity?,
    private val factoryRegistry: ScheduleViewHolderFactoryRegistry,
    private val actionRegistry: ActionRegistry,
    private val actionModelOnClick: ((ActionModel) -> Unit)?
) : ListAdapter<QuickActionDetailViewModelHolder, RecyclerView.ViewHolder>(DiffCallback) {

    companion object {
        private const val TAG = "QuickActionDetailsListAdapter"
        const val QUICK_ACTION_VIEW_TYPE = 0
        const val SESSION_VIEW_TYPE = 1
        /**
         * Rows are matched by scheduleItem.identifier, and their contents are compared with the
         * holder's own equals.
         */
        private val DiffCallback = object : DiffUtil.ItemCallback<QuickActionDetailViewModelHolder>() {
            override fun areItemsTheSame(
                oldItem: QuickActionDetailViewModelHolder,
                newItem: QuickActionDetailViewModelHolder
            ): Boolean {
                // Two holders that share an identifier count as the same row, so a changed holder
                // shows as an update in place rather than a removal plus an insertion.
                return oldItem.scheduleItem.identifier == newItem.scheduleItem.identifier
            }

            override fun areContentsTheSame(
                oldItem: QuickActionDetailViewModelHolder,
                newItem: QuickActionDetailViewModelHolder
            ): Boolean {
                return oldItem == newItem
            }
        }

        // Unchecked cast: only null is mapped to null, the type is checked by the caller
        @Suppress("UNCHECKED_CAST")
        fun <T> Any?.castViewHolderToType(): T? = if (this == null) null else this as T
    }

    /**
     * This is read inside each row's click lambda at the moment of the tap, so setting it after
     * rows exist still works; while it is null, taps are ignored.
     */
    var onItemClick: ((PointrScheduleItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SESSION_VIEW_TYPE) {
            // If the factory lookup or its create call throws, only a warning is logged and
            // control falls through to build a quick-action row instead.
            try {
                // The factory is chosen by the view type the registry holds for
                // DefaultScheduleSessionViewModel. Each new session cell gets its own
                // ActionViewRecycler and a new CoroutineScope on Dispatchers.Default.
                val factory =
                    factoryRegistry.getFactory(factoryRegistry.getViewType(DefaultScheduleSessionViewModel::class));
                @Suppress("UNCHECKED_CAST")
                return factory.create(
                    parent,
                    dateFormatter,
                    ActionViewRecycler(actionRegistry),
                    actionModelOnClick,
                    CoroutineScope(Dispatchers.Default)
                ) as ScheduleViewHolder<ScheduleSessionViewModel>
            } catch (e: Exception) {
                Log.w(TAG, "Filed to create session cell: ${e.message}")
            }
        }

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_quick_action, parent, false)
        return QuickActionItemViewHolder(
            theme,
            dateFormatter,
            true,
            fragmentActivity,
            view
        ) { onItemClick?.invoke(it) }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a holder whose sessionViewModel is null gives 0 (QUICK_ACTION_VIEW_TYPE); any
        // other holder gives 1 (SESSION_VIEW_TYPE).
        val item = getItem(position)
        return when {
            item.sessionViewModel == null -> QUICK_ACTION_VIEW_TYPE
            else -> SESSION_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The branch depends on the item rather than on the holder's view type, using the same
        // test as getItemViewType.
        if (item.sessionViewModel != null) {
            holder.castViewHolderToType<ScheduleViewHolder<ScheduleSessionViewModel>>()?.onBind(item.sessionViewModel)
        } else if (holder is QuickActionItemViewHolder) {
            holder.onBind(item.scheduleItem)
        }
    }
}
