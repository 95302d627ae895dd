/*
 * Attaches action models to the items of a stream of item lists and re-emits the list whenever the
 * items or their actions change. Each upstream list becomes a Diff of added, removed and kept ids.
 * Added ids trigger default and bulk loads, kept ids re-publish stored actions, and removed ids
 * drop their state. These requests, together with reactive updates and the invocations pushed in
 * through onNext, go to one actor that owns an ActionState, settles conflicts by timestamps and
 * sends per-id action lists. The latest action batch is combined with the latest Diff, whose items
 * are cloned with their actions and emitted as a list.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.LinkedList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx3.rxObservable

open class ActionsUseCase<T : Identifiable>(

    protected open val actionTypes: Set<ActionType>,
    protected open val actionDefaultUseCase: ActionDefaultUseCase,
    protected open val actionLoadUseCase: ActionLoadUseCase,
    protected open val actionReactiveUseCase: ActionReactiveUseCase,

    protected open val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    protected open val nanoTime: () -> Long = { System.nanoTime() }

) : ObservableTransformer<List<T>, List<T>>, Observer<ActionModel>, Disposable {

    // Carries models received by onNext to invocationActions. The channel is unlimited, so trySend
    // neither suspends nor drops while it is open.
    protected var actionInvocationUpdates =
        Channel<ActionModel>(Channel.UNLIMITED)

    // Holds the subscriptions handed to onSubscribe, so dispose and isDisposed act on all of them
    // together.
    protected val disposables =
        CompositeDisposable()

    override fun apply(
        upstream: Observable<List<T>>
    ): ObservableSource<List<T>> {

        // With no action types there is nothing to load or attach, so the list passes through
        // unchanged.
        if (actionTypes.isEmpty()) return upstream

        return rxObservable(dispatcher + CoroutineName("ActionsUseCase")) {

            // A closed channel cannot be reopened and consumeAsFlow can be collected only once, so
            // a new channel is made for this run's invocationActions.
            if (actionInvocationUpdates.isClosedForReceive)
                actionInvocationUpdates =
                    Channel(Channel.UNLIMITED)

            // LATEST keeps only the newest list when the coroutine side falls behind; each list is
            // compared whole against the previous Diff.
            apply(upstream.toFlowable(BackpressureStrategy.LATEST)
                .asFlow()
            ).collect { send(it) }

            // Closing ends invocationActions, and once the channel is drained onNext stops
            // offering models.
            actionInvocationUpdates.close()
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class, ObsoleteCoroutinesApi::class)
    protected open fun CoroutineScope.apply(
        upstream: Flow<List<T>>

    ): Flow<List<T>> {

        // Ids are keyed in list order, and each Diff is compared with the one before it. For
        // example, previous ids {a, b} and new ids {b, c} give added {c}, removed {a} and updated
        // {b}. Lists dropped by conflate do not break the sets, because the comparison is with the
        // last Diff actually built. The first list gives every id as added, with null removed and
        // updated sets.
        val diffBroadcast = upstream
            .mapLatest { items -> items.associateByTo(LinkedHashMap()) { it.id } }
            .conflate()
            .scanReduce({ Diff(it, it.keys) }, { previous, items ->
                val previousIds = previous.currentIds()
                Diff(
                    items,
                    items.keys - previousIds,
                    previousIds - items.keys,
                    items.keys intersect previousIds
                )
            })
            // The last diff is replayed: the collectors launched below and the returned flow
            // subscribe when the dispatcher runs them, and one that comes after a diff went out
            // would never see it (the items would stay unshown).
            .shareIn(this, SharingStarted.Lazily, 1)

        // Each value lists an item's models in actionTypes iteration order, with null for types
        // not known yet.
        val actionMapBroadcast =
            Channel<Map<ObjectIdentifier, Iterable<ActionModel?>>>(Channel.BUFFERED)

        // The actor is the only code that touches ActionState, so requests from the five
        // collectors below are applied one at a time without locking.
        val actionActor = actor<Request>(capacity = Channel.UNLIMITED) {

            val state = ActionState(actionTypes)

            // Invocations are published right away; every request is handed back for the batch
            suspend fun handle(request: Request): Request? {
                // process returns null only for Removed, so an Invocation is always sent at once;
                // other kinds wait for the batch.
                if (request is Request.Invocation) {
                    val updates = state.process(request) ?: return null
                    actionMapBroadcast.send(updates)
                }
                return request
            }

            for (request in channel) {

                // Whatever is already waiting in the channel joins this batch, so a burst of
                // requests yields one update instead of one per request.
                val queue = LinkedList<Request>()
                queue.add(request)

                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    handle(next)?.let { queue.add(it) }
                }

                // Drain the queue into a single update, picking up requests that arrive meanwhile
                val updates = mutableMapOf<ObjectIdentifier, Iterable<ActionModel?>>()

                // Each pass takes at most one new request and processes one queued request.
                // Invocations run through process again here, but repeating one writes the same
                // model and time. putAll keeps the last snapshot per id, which is the newest
                // because each snapshot lists all of the item's types.
                while (queue.peek() != null) {
                    channel.tryReceive().getOrNull()?.let { handle(it) }?.let { queue.add(it) }
                    queue.poll()?.let { state.process(it) }?.let { updates.putAll(it) }
                }

                // The map is sent even when empty; the returned flow filters empty maps out.
                actionMapBroadcast.send(updates)
            }
        }

        // Each source runs in its own coroutine in the rxObservable scope and only sends to the
        // actor.
        launch { invocationActions().collect { actionActor.send(it) } }
        launch { reactiveActions().collect { actionActor.send(it) } }
        launch { addActions(diffBroadcast).collect { actionActor.send(it) } }
        launch { removeActions(diffBroadcast).collect { actionActor.send(it) } }
        launch { updatedActions(diffBroadcast).collect { actionActor.send(it) } }

        // The empty map emitted first lets combineTransform emit items as soon as the first Diff
        // arrives, before any actions load. A new Diff carries fresh items, and the Changed
        // requests for its kept ids bring their actions back.
        return actionMapBroadcast.consumeAsFlow()
            .filter { it.isNotEmpty() }
            .onStart { emit(emptyMap()) }
            .combineTransform(diffBroadcast) { actions, diff -> emit(diff.updateItems(actions)) }
            .conflate()
    }

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    protected open fun addActions(diff: SharedFlow<Diff<T>>): Flow<Request> =
        diff.mapNotNull { it.added }
            .filter { it.isNotEmpty() }
            .flatMapMerge { ids ->

                val defaults = ids.asFlow()
                    .flatMapMerge { id -> actionDefaultUseCase.getActions(actionTypes, id) }
                    .windowedFlatten(100)
                    .map { Request.Default(it) }

                // Base requests are stamped when the load is issued, not when it emits.
                val issued = nanoTime()
                // Suppose a load is issued at 100 and an invocation at 150 sets the stamp to 150.
                // A result arriving later fails 150 <= 100 in ActionState and is skipped.
                val base = actionLoadUseCase.getActions(actionTypes, ids.toList())
                    .map<Request> { Request.Base(issued, it) }
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .asFlow()

                flowOf(defaults, base).flattenMerge()
            }

    // ActionState forgets the ids' models and stamps, and nothing is published because their items
    // are already gone from the Diff.
    protected open fun removeActions(diff: SharedFlow<Diff<T>>): Flow<Request> =
        diff.mapNotNull { it.removed }
            .filter { it.isNotEmpty() }
            .map { Request.Removed(it) }

    // Kept ids are re-published from ActionState, with an all-null entry for ids it has not seen.
    protected open fun updatedActions(diff: SharedFlow<Diff<T>>): Flow<Request> =
        diff.mapNotNull { it.updated }
            .filter { it.isNotEmpty() }
            .map { Request.Changed(it) }

    // The stamp is taken when the model is read from the channel, not when onNext received it.
    // consumeAsFlow takes the channel held at the time of this call.
    protected open fun invocationActions(): Flow<Request> =
        actionInvocationUpdates.consumeAsFlow().map { Request.Invocation(nanoTime(), it) }

    // Updates are stamped on arrival and apply only if no later stamp exists for the same id and
    // type.
    protected open fun reactiveActions(): Flow<Request.Reactive> =
        actionReactiveUseCase.getUpdates(actionTypes)
            .toFlowable(BackpressureStrategy.BUFFER)
            .asFlow()
            .map { Request.Reactive(nanoTime(), it) }

    override fun onSubscribe(
        d: Disposable

    ) {

        disposables.add(d)

    }

    override fun onNext(
        t: ActionModel

    ) {

        // isClosedForReceive stays false after close while elements remain, and trySend then
        // fails. Its result is ignored, so that model is dropped.
        if (!actionInvocationUpdates.isClosedForReceive)
            actionInvocationUpdates.trySend(t).isSuccess

    }

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() = disposables.dispose()

    // Like scan, but the first element seeds the accumulator through initialTransform
    private fun <T, R> Flow<T>.scanReduce(
        initialTransform: (T) -> R,
        operation: suspend (R, T) -> R
    ): Flow<R> = flow<R> {
        // The first element is marked by a flag rather than a null check, so a null accumulator of
        // a nullable R still goes to operation. For 1, 2, 3 with identity and addition, it emits
        // 1, 3, 6.
        var initialized = false
        var accumulator: R? = null
        collect { value ->
            @Suppress("UNCHECKED_CAST")
            val next = if (initialized) operation(accumulator as R, value) else initialTransform(value)
            initialized = true
            accumulator = next
            emit(next)
        }
    }

    // Collects incoming lists and emits them joined once at least size elements are gathered
    private fun <T> Flow<List<T>>.windowedFlatten(size: Int): Flow<List<T>> = flow {
        // With size 100, incoming lists of 60, 30 and 20 emit nothing until the third, then one
        // list of 110. If the input ends after 60 and 30, the 90 are emitted at completion.
        val window = mutableListOf<T>()
        collect { items ->
            window += items
            if (window.size >= size) {
                emit(window.toList())
                window.clear()
            }
        }
        if (window.isNotEmpty()) emit(window.toList())
    }

    override fun onComplete() {
    }

    override fun onError(
        e: Throwable

    ) {
    }

    // Only Invocation, Reactive and Base set stamps, while Default fills gaps only. Equality uses
    // actionTypes alone, because the maps are not constructor properties.
    protected data class ActionState(val actionTypes: Set<ActionType>) {

        private val actionItems =
            mutableMapOf<ObjectIdentifier, MutableMap<ActionType, ActionModel?>>()

        private val actionTime =
            mutableMapOf<Pair<ObjectIdentifier, ActionType>, Long>()

        /**
         * New entries start from this template so each snapshot lists every type.
         */
        private val empty = actionTypes.associateWith { null as ActionModel? }

        /**
         * Returns snapshots for the ids touched, an empty map when nothing applied, or null for
         * Removed.
         */
        fun process(
            request: Request

        ): Map<ObjectIdentifier, Iterable<ActionModel?>>? {

            val actionModels = mutableListOf<ActionModel?>()
            val actionUpdates = mutableMapOf<ObjectIdentifier, Iterable<ActionModel?>>()

            when (request) {

                is Request.Invocation -> {

                    val actionModel = request.actionModel

                    val item = actionModel.objectIdentifier to actionModel.type

                    actionModels += actionModel
                    // Invocations always apply and record their time, which blocks Reactive or
                    // Base requests with an earlier stamp.
                    actionTime[item] = request.time

                }

                is Request.Reactive -> {

                    val actionModel = request.actionModel

                    val item = actionModel.objectIdentifier to actionModel.type

                    val time = actionTime[item]

                    // A missing stamp counts as Long.MIN_VALUE, so the first update always
                    // applies. Equal stamps also apply.
                    if ((time ?: Long.MIN_VALUE) <= request.time) {

                        actionModels += actionModel
                        actionTime[item] = request.time

                    }

                }

                is Request.Default -> request.actionModels.forEach {

                    // Default sets no stamp, so a later Base or Reactive request still replaces
                    // it.
                    if (actionItems[it.objectIdentifier]?.get(it.type) == null)
                        actionModels += it

                }

                is Request.Base -> request.actionModels.forEach {

                    val item = it.objectIdentifier to it.type

                    val time = actionTime[item]

                    if ((time ?: Long.MIN_VALUE) <= request.time) {

                        actionModels += it
                        actionTime[item] = request.time

                    }

                }

                is Request.Changed ->
                    request.ids.forEach { id ->
                        actionUpdates[id] = actionItems.getOrPut(id) {
                            empty.toMutableMap()
                        }.values.toList()
                    }

                is Request.Removed -> {

                    request.ids.forEach { actionItems.remove(it) }
                    // Stamps are keyed by id and type pairs, so every pair of each removed id is
                    // dropped.
                    actionTime.keys.removeAll { it.first in request.ids }

                    return null

                }

            }

            actionModels.forEach {

                it ?: return@forEach

                val message = actionItems.getOrPut(it.objectIdentifier) {
                    empty.toMutableMap()
                }

                message[it.type] = it

                // A copy of the item's values is stored. Later writes to that map do not show up
                // in it.
                actionUpdates[it.objectIdentifier] = message.values.toList()

            }

            return actionUpdates

        }

    }

    // Holds one item list keyed by id and the id sets relative to the previous list. A null set
    // means that category does not apply.
    protected class Diff<T>(
        private val items: MutableMap<ObjectIdentifier, T> = mutableMapOf(),
        val added: Set<ObjectIdentifier>? = null,
        val removed: Set<ObjectIdentifier>? = null,
        val updated: Set<ObjectIdentifier>? = null

    ) {

        /**
         * Returns a copy, so the ids used for the next Diff stay fixed.
         */
        fun currentIds() = synchronized(items) { items.keys.toSet() }

        fun updateItems(
            actions: Map<ObjectIdentifier, Iterable<ActionModel?>?>
        ): List<T> {

            actions.forEach { (id, updates) ->
                val item = items[id]
                // The item stays as is when it is not ActionCloneable, its id is absent or clone
                // returns null. Null models are dropped before cloning, and a null list passes
                // null.
                if (item is ActionCloneable) {
                    item.clone(updates?.filterNotNull()?.associateBy {
                        it.type
                    })?.let {
                        @Suppress("UNCHECKED_CAST")
                        items[id] = it as T
                    }
                }
            }

            // Order follows the upstream list, since a LinkedHashMap was filled in list order.
            return items.values.toList()

        }

    }

    // Timed kinds carry nanoTime stamps that ActionState compares per id and type.
    protected sealed class Request {

        data class Base(
            val time: Long,
            val actionModels: List<ActionModel>

        ) : Request()

        data class Changed(val ids: Set<ObjectIdentifier>) : Request()

        data class Default(
            val actionModels: List<ActionModel>

        ) : Request()

        data class Invocation(val time: Long, val actionModel: ActionModel) : Request()
        data class Reactive(val time: Long, val actionModel: ActionModel) : Request()
        data class Removed(val ids: Set<ObjectIdentifier>) : Request()

    }

}
