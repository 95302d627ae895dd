/*
 * Turns a sessions filter into partial list states and runs the actions the user picks. initialize
 * swaps the Wait intent for a Load of the filter; it must run before sessionsViewState is first
 * read, since that is when initialIntent is taken. A load passes the sessions through the
 * extra-data and actions use cases, groups them, then hands them to the view-model transformer.
 * Action and ConsumeTakeOverAction intents go through invokeAction, whose replies feed the same
 * actions use case and come back as take-over states.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.canTakeOver
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByDay
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByIndividual
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent
import com.pritelor.library.feature.schedule.view.state.PartialScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleListViewState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The sessions of a [SessionsFilter] with their extra data and actions: in time order under day
 * headers, or in name order each with its own day.
 */
internal open class DefaultMviSessionsViewModel(
    actionComponent: ActionComponent,
    protected val scheduleAppComponent: ScheduleAppComponent,
    protected val transformer: ScheduleViewModelTransformer
) : MviSessionsViewModel() {

    protected val actionRegistry: ActionRegistry = actionComponent.registry
    /**
     * Used in two ways: as a transformer in the load chain of loadSessions, and as the subscriber
     * of every action reply in invokeAction.
     */
    protected val actionsUseCase: ActionsUseCase<TemporalScheduleItem> = scheduleAppComponent.actionsUseCase
    protected val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.actionInvocationUseCase

    /**
     * Wait maps to an empty stream, so until initialize runs the screen stays in initialState's
     * loading state.
     */
    override var initialIntent: MviScheduleListIntent = MviScheduleListIntent.Wait
        protected set

    override val initialState: ScheduleListViewState = ScheduleListViewState(loading = true)

    override fun initialize(filter: SessionsFilter) {
        initialIntent = MviScheduleListIntent.Load(filter)
    }

    /**
     * Every intent's stream is subscribed on the io scheduler. ConsumeTakeOverAction first emits
     * TakeOverActionConsumed for the old take-over action, then whatever take-over actions the
     * next action produces.
     */
    override fun mapIntent(intent: MviScheduleListIntent): Observable<PartialScheduleListViewState> =
        when (intent) {
            is MviScheduleListIntent.Load -> loadSessions(intent.filter)
            is MviScheduleListIntent.Action -> invokeAction(intent.actionModel)
            is MviScheduleListIntent.ConsumeTakeOverAction -> invokeAction(intent.nextAction)
                .startWithItem(PartialScheduleListViewState.TakeOverActionConsumed(intent.takeOverAction) as PartialScheduleListViewState)
            is MviScheduleListIntent.UpdateListPosition -> Observable.just<PartialScheduleListViewState>(PartialScheduleListViewState.Position(intent.position))
            is MviScheduleListIntent.Wait -> Observable.empty<PartialScheduleListViewState>()
        }.subscribeOn(Schedulers.io())

    protected open fun loadSessions(filter: SessionsFilter): Observable<PartialScheduleListViewState> {
        // ALPHA puts each session in a group of its own; any other sort order widens the temporal
        // items to plain schedule items and groups them under days.
        val grouper: ObservableTransformer<List<TemporalScheduleItem>, Map<SessionGroup, List<ScheduleItem>>> =
            if (filter.sortOrder == SortOrder.ALPHA) ScheduleListGrouperByIndividual()
            else ObservableTransformer { items -> items.map<List<ScheduleItem>> { it }.compose(ScheduleListGrouperByDay()) }
        // Loading comes first, and an empty grouped result becomes Empty rather than Data. Any
        // error becomes one Error state and ends the stream. The debounce drops any state that is
        // followed by another within 100 ms, so a fast load shows Data with no Loading flash in
        // between.
        return scheduleAppComponent.filteredSessionsUseCase.getFilteredSessions(filter)
            .compose(scheduleAppComponent.allExtraDataUseCase)
            .compose(actionsUseCase)
            .compose(grouper)
            .compose(transformer.transformSessions())
            .map<PartialScheduleListViewState> { sessions ->
                if (sessions.isEmpty()) PartialScheduleListViewState.Empty() else PartialScheduleListViewState.Data(sessions)
            }
            .startWithItem(PartialScheduleListViewState.Loading())
            .onErrorReturn { PartialScheduleListViewState.Error(it) }
            .debounce(VIEWMODEL_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
    }

    /**
     * Invokes an action; its results go to the actions use case, and those that can take over
     * are emitted as take-over actions.
     */
    protected open fun invokeAction(actionModel: ActionModel): Observable<PartialScheduleListViewState> {
        // refCount(2) connects to the invocation only once two observers have subscribed: the
        // actions use case on the next line, and whoever subscribes the returned stream. The
        // action therefore runs only when mapIntent's result is subscribed, and both observers see
        // every reply.
        val reply = actionInvocationUseCase.invokeAction(actionModel).publish().refCount(2)
        reply.subscribe(actionsUseCase)
        // Only replies that the registry says can take over reach the view; an error ends this
        // branch without emitting any state.
        return reply.filter { actionRegistry.canTakeOver(it) }
            .map<PartialScheduleListViewState> { PartialScheduleListViewState.AddTakeOverAction(it) }
            .onErrorResumeNext { Observable.empty() }
    }

    companion object {
        /**
         * In milliseconds; this is the quiet time the debounce in loadSessions waits for.
         */
        private const val VIEWMODEL_DEBOUNCE_DELAY = 100L
    }
}
