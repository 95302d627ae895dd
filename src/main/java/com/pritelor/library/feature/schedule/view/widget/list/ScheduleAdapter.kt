/*
 * Lists schedule rows whose view types come from the registry. getItemViewType maps each item's
 * runtime class to a factory index, and onCreateViewHolder asks that factory for a holder. Every
 * holder shares the adapter's date formatter, action recycler, click callback and the update
 * context's scope. The diff matches rows by class and id. When both items are
 * TemporalItemViewModel, their diff becomes the payload, which the payload overload passes to the
 * holder's onPartialBind.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListAdapterUpdateContext
import com.pritelor.mvi.view.MviListViewHolder
import androidx.recyclerview.widget.DiffUtil
import com.selbero.azimov.Controller

/**
 * The rows of a schedule list (the filtered sessions), each made by the factory [viewHolderFactoryRegistry]
 * gives its view model's class; a changed row is bound in part with the changes of its item.
 */
open class ScheduleAdapter(
    protected val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    protected val config: ScheduleConfig,
    protected val actionViewRecycler: ActionViewRecycler,
    protected val actionModelOnClick: ((ActionModel) -> Unit)?,
    protected val updateContext: MviListAdapterUpdateContext
) : MviListAdapter<ScheduleViewModel>() {

    /**
     * One formatter per adapter, built from the context Controller provides and the config's time
     * zone, and shared by every holder it creates.
     */
    protected val dateFormatter: ScheduleDateFormatter =
        ScheduleDateFormatter(Controller.getContext(), config.defaultTimeZone())

    /**
     * The registry throws IllegalArgumentException for a view model class no factory lists, so
     * every item class must be registered before submission.
     */
    override fun getItemViewType(position: Int): Int = viewHolderFactoryRegistry.getViewType(items[position]::class)

    /** The row's view model at [position]; null outside the list. */
    fun getItemAt(position: Int): ScheduleViewModel? = items.getOrNull(position)

    /**
     * The cast is unchecked. A factory must return a holder that accepts the classes it lists, or
     * binding fails with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<ScheduleViewModel> =
        viewHolderFactoryRegistry.getFactory(viewType).create(
            parent,
            dateFormatter,
            actionViewRecycler,
            actionModelOnClick,
            updateContext.scope
        ) as MviListViewHolder<ScheduleViewModel>

    override fun onBindViewHolder(holder: MviListViewHolder<ScheduleViewModel>, position: Int) {
        holder.onBind(items[position])
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: MviListViewHolder<ScheduleViewModel>, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full rebind, and holders that are not ScheduleViewHolder cannot
        // bind in part, so both go to the base adapter.
        if (holder is ScheduleViewHolder<*> && payloads.isNotEmpty()) {
            (holder as ScheduleViewHolder<ScheduleViewModel>).onPartialBind(items[position], payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getDiffCallBack(oldList: List<ScheduleViewModel>, newList: List<ScheduleViewModel>): DiffUtil.Callback =
        object : MviListAdapter.DiffCallback<ScheduleViewModel>(oldList, newList) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldList[oldItemPosition]
                val new = newList[newItemPosition]
                // Equal ids in different view model classes count as different rows, so a section
                // and a session sharing an id are never merged.
                return old::class == new::class && old.id == new.id
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val old = oldList[oldItemPosition]
                val new = newList[newItemPosition]
                // Returning null makes DiffUtil request a full rebind with empty payloads, which
                // is what happens for any non-temporal change.
                return if (old is TemporalItemViewModel && new is TemporalItemViewModel) old.diff(new) else null
            }
        }
}
