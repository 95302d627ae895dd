package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.actions.integration.view.ActionInvocationProcessor
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.selbero.azimov.Controller
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.Deque
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withContext

/**
 * Adapter for the schedule view
 *
 * @property viewHolderFactoryRegistry protected registry of the view holder factories per view type
 * @property config protected
 * @property actionViewRecycler protected view recycler for action views
 * @property backgroundScope background scope the diffing actor runs in
 * @param activity activity handed to the take-over handler
 */
@Suppress("TooGenericExceptionCaught", "SwallowedException")
open class ScheduleAdapterCore(
    protected val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    protected val config: ScheduleConfig,
    protected val actionViewRecycler: ActionViewRecycler,
    protected val backgroundScope: CoroutineScope,
    private val actionComponent: ActionComponent,
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    private val activity: FragmentActivity?
) : MviListAdapter<GenericViewModel>() {

    /**
     * Handler that deals with take-over
     */
    private val takeOverHandler by lazy {
        ActionInvocationProcessor(actionComponent, actionsUseCase) {
            activity
        }
    }

    protected open val dateFormatter: ScheduleDateFormatter =
        ScheduleDateFormatter(Controller.getContext(), config.defaultTimeZone())

    /**
     * Actor holder that is used within the adapter to perform the diff calculations
     */
    protected class DiffRequest(
        val list: List<GenericViewModel>
    ) {
        // Completed exactly once: true if this list was applied, false if a newer request
        // superseded it.
        val response: CompletableDeferred<Boolean> = CompletableDeferred()
    }

    /**
     * Diffing actor that processes diff requests in the order they are received.
     * Requests already waiting in the channel are collapsed so that only the most
     * recent one gets diffed.
     */
    protected open val diffActor: SendChannel<DiffRequest> = backgroundScope.actor {
        /**
         * Collects the given request and every request already waiting in the channel,
         * the most recent one ends up at the head of the queue
         */
        fun drain(first: DiffRequest): Queue<DiffRequest> {
            val deque: Deque<DiffRequest> = LinkedList()
            // push inserts at the head, so the request received last ends up first. With A, B and
            // C received in that order, the deque is C, B, A.
            deque.push(first)
            while (!channel.isEmpty) {
                // A null result ends the drain if the channel turns out to be empty or closed.
                val next = channel.tryReceive().getOrNull() ?: break
                deque.push(next)
            }
            return deque
        }

        for (new in channel) {
            val deque = drain(new)

            // peek takes the newest request, C in the example. Only that list is diffed and
            // applied, and the older requests are answered with false.
            val update = deque.peek()
            val updateList = update?.list
            if (updateList != null) {
                // items is read and written only on Main. The diff itself runs on the actor's
                // background thread.
                val old = withContext(Dispatchers.Main) { this@ScheduleAdapterCore.items }
                val diffResult = DiffUtil.calculateDiff(getDiffCallBack(old, updateList))
                // Assigning items and dispatching the diff in one Main block means the
                // RecyclerView never sees the new list without its change notifications.
                withContext(Dispatchers.Main) {
                    this@ScheduleAdapterCore.items = updateList
                    diffResult.dispatchUpdatesTo(this@ScheduleAdapterCore)
                }
                update.response.complete(true)

                // Everything else in the deque is told they are not the last update
                deque.reversed().forEach {
                    it.response.complete(false)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is keyed by the item's runtime class.
        return viewHolderFactoryRegistry.getViewType(items[position]::class)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ScheduleViewHolder<GenericViewModel> {
        return viewHolderFactoryRegistry.getFactory(viewType).create(
            parent,
            dateFormatter,
            actionViewRecycler,
            takeOverHandler::process,
            backgroundScope
        ) as ScheduleViewHolder<GenericViewModel>
    }

    @Suppress("UNCHECKED_CAST", "UnsafeCast")
    override fun onBindViewHolder(
        holder: MviListViewHolder<GenericViewModel>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Partial binding happens only with payloads; everything else goes through the full bind.
        if (holder is ScheduleViewHolder<*> && payloads.isNotEmpty()) {
            holder as ScheduleViewHolder<GenericViewModel>
            holder.onPartialBind(items[position], payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: MviListViewHolder<GenericViewModel>, position: Int) {
        holder.onBind(items[position])
    }

    override fun setItems(list: List<GenericViewModel>): Completable {
        // The position result and any error are discarded. The Completable finishes once this
        // request has been answered.
        return setItems(list, null).onErrorComplete().ignoreElement()
    }

    /**
     * Sets the list available for the adapter
     *
     * @param list list to set
     * @param positionDataViewModel position data view model
     *
     */
    fun setItems(
        list: List<GenericViewModel>,
        positionDataViewModel: PositionDataViewModel?
    ): Maybe<PositionDataViewModel> {
        // An empty list is applied synchronously, yet a request is still sent, so the caller still
        // gets an answer from the actor.
        if (list.isEmpty()) {
            // If the list is empty, set the items immediately without calculating a diff
            items = list
        }

        // Create a diff request and add it to the actor
        return rxMaybe {
            // The request is built inside rxMaybe, so nothing is sent until subscription, and each
            // subscription sends its own request.
            val request = DiffRequest(list)
            /**
             * Send the request to the actor - the actor runs the diffs in the order the requests were sent
             *
             * If the diff calculation throws an exception, the first exception will cancel the actor.
             */
            diffActor.send(request)

            /**
             * Returns true when this is the last calculated diff, false if it was skipped
             * because a more up to date diff was already enqueued.
             */
            val isLastUpdate = request.response.await()
            val positionDataViewModelId = positionDataViewModel?.userSchedulePosition?.id
            // The Maybe is empty when this update was skipped or no position id was given.
            // Otherwise it yields the item found for the id, or the passed model when the id is
            // not in the list.
            if (isLastUpdate && positionDataViewModelId != null) {
                val position = withContext(Dispatchers.Main) {
                    getPositionFor(positionDataViewModelId, positionDataViewModel)
                }
                if (position.index >= 0) {
                    position.itemDataModel
                } else positionDataViewModel
            } else {
                // We will not send any new setItems response
                null
            }
        }.onErrorComplete()
    }

    /**
     * Where the row of [id] is in the list ([ItemPosition.index], -1 when it is not) and
     * [positionData] with its schedule positions of that row (the user's, each page's, the scroll
     * updates) pointing at that index.
     */
    protected open fun getPositionFor(id: Any, positionData: PositionDataViewModel?): ItemPosition {
        val index = items.indexOfFirst { it.id == id }
        val moved = { position: PositionViewModel.Schedule ->
            if (position.id == id) position.copy(index = index) else position
        }
        return ItemPosition(index, positionData?.copy(
            userSchedulePosition = positionData.userSchedulePosition?.let(moved),
            schedulePositions = positionData.schedulePositions.map(moved),
            updates = positionData.updates?.map { update ->
                (update.position as? PositionViewModel.Schedule)?.let { PositionUpdate(moved(it), update.smoothScroll) } ?: update
            }
        ))
    }

    /** A row's index in the list and the position data pointing at it. */
    protected class ItemPosition(val index: Int, val itemDataModel: PositionDataViewModel?)

    override fun getDiffCallBack(
        oldList: List<GenericViewModel>,
        newList: List<GenericViewModel>
    ): DiffUtil.Callback {
        return DiffCallback(oldList, newList)
    }

    /**
     * Diff callback for the schedule items
     *
     * @param oldList old list
     * @param newList new list
     *
     */
    protected open class DiffCallback(
        oldList: List<GenericViewModel>,
        newList: List<GenericViewModel>
    ) : MviListAdapter.DiffCallback<GenericViewModel>(oldList, newList) {

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // The payload from TemporalItemViewModel.diff is what onPartialBind later receives.
            return if (oldItem is TemporalItemViewModel && newItem is TemporalItemViewModel) {
                oldItem.diff(newItem)
            } else {
                super.getChangePayload(oldItemPosition, newItemPosition)
            }
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Both class and id must match, so items of different types that share an id are
            // treated as distinct.
            return oldItem::class == newItem::class && oldItem.id == newItem.id
        }
    }

    /**
     * Helper to get the item at index, null if no item
     *
     * @param index index
     */
    open fun getItemAt(index : Int) : GenericViewModel? {
        // Returns null for negative or out-of-range indexes.
        return items.getOrNull(index)
    }
}
