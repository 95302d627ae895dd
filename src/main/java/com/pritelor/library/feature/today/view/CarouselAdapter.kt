/*
 * Feeds carousel cards into a RecyclerView, choosing a view holder by each card's class.
 * getItemViewType maps the three built-in card classes to fixed constants and any other class to
 * its position among transformerMap's keys. onCreateViewHolder reverses that, building built-in
 * holders directly or calling the factory at that position. After each list swap,
 * onCurrentListChanged may force a full rebind.
 */
package com.pritelor.library.feature.today.view

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig

open class CarouselAdapter(
    protected val actionViewRecycler: ActionViewRecycler,
    protected val actionLayoutConfig: ActionLayoutConfig,
    protected val onClick: (TodayViewIntent) -> Unit,
    protected val transformerMap: Map<
        Class<CarouselCardVM>,
        (
            ViewGroup,
            ActionViewRecycler,
            ActionLayoutConfig,
            ((TodayViewIntent) -> Unit)
        ) -> CarouselCardVH<*, *>
        > = emptyMap(),
) : ListAdapter<CarouselCardVM, CarouselCardVH<*, *>>(
    AsyncDifferConfig.Builder(
        object : DiffUtil.ItemCallback<CarouselCardVM>() {
            /**
             * Cards with the same id count as one item, so a changed card keeps its place and is
             * treated as an update, not a removal plus an insertion.
             */
            override fun areItemsTheSame(
                oldItem: CarouselCardVM,
                newItem: CarouselCardVM
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: CarouselCardVM,
                newItem: CarouselCardVM
            ): Boolean {
                return oldItem == newItem
            }
        }
    ).build()
) {
    override fun getItemViewType(position: Int): Int {
        // The lookup uses the exact runtime class, so a subclass of a registered class is not
        // matched and throws.
        return when (val item = getItem(position)) {
            is GenericCarouselCardVM -> GENERIC_VH
            is SessionCarouselCardVM -> SESSION_VH
            is TemporalCarouselCardVM -> TEMPORAL_VH
            else -> transformerMap.keys.indexOf(item.javaClass)
                .takeIf { it > -1 }
                ?: throw IllegalArgumentException("Unknown item: ${item::class}")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselCardVH<*, *> {
        // Custom types index into the map's values, which follow the same order as its keys. For
        // example, the second registered class gets view type 1 and is built by the second
        // factory.
        return when (viewType) {
            TEMPORAL_VH -> TemporalCarouselCardVH(parent, actionViewRecycler, actionLayoutConfig, onClick)
            SESSION_VH -> SessionCarouselCardVH(parent, actionViewRecycler, actionLayoutConfig, onClick)
            GENERIC_VH -> GenericCarouselCardVH(parent, onClick)
            else -> transformerMap.values.toList().getOrNull(viewType)
                ?.invoke(parent, actionViewRecycler, actionLayoutConfig, onClick)
                ?: throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: CarouselCardVH<*, *>, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * Forces a full refresh when the schedule card was the only card and other cards now
     * appear before it.
     */
    override fun onCurrentListChanged(
        previousList: MutableList<CarouselCardVM>,
        currentList: MutableList<CarouselCardVM>
    ) {
        // For example, previous [schedule] and current [x, schedule] pass every check and trigger
        // the refresh. Previous [schedule] and current [schedule] return at the size check.
        if (previousList.size != 1 ||
            previousList[0].id != ScheduleCardId ||
            currentList.size <= 1 ||
            currentList.last().id != ScheduleCardId
        ) {
            return
        }

        notifyDataSetChanged()
    }

    companion object {
        /**
         * Negative, so these never clash with the zero-based indices used for transformerMap
         * classes.
         */
        protected const val GENERIC_VH: Int = -1
        protected const val SESSION_VH: Int = -2
        protected const val TEMPORAL_VH: Int = -3
    }
}
