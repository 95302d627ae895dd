/*
 * Turns schedule screen intents into streams of partial view states with RxJava. mapIntent sends
 * each intent to its handler and subscribes the result on the io scheduler. Loading feeds one
 * shared stream of temporal items into a days pipeline and a pages pipeline, then pairs them into
 * one state. Action invocation passes results to the actions use case and emits only those that
 * can take over. initialize has to run before Load is mapped, because loadSchedule reads the
 * filter from initialState.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.canTakeOver
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.NextPositionIdsGenerator
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

internal open class DefaultMviScheduleViewModel(
        actionComponent: ActionComponent,
        scheduleAppComponent: ScheduleAppComponent,
        transformer: ScheduleViewModelTransformer) : MviScheduleViewModel(scheduleAppComponent, transformer) {
    companion object {
        /**
         * Debounce delay for schedule view state emissions
         */
        private const val VIEWMODEL_DEBOUNCE_DELAY = 100L
    }

    /**
     * Disposed in onCleared after the actions use case; the safe call skips it while it is still
     * null.
     */
    protected var connection: Disposable? = null
    protected val actionRegistry: ActionRegistry = actionComponent.registry
    protected val actionsUseCase: ActionsUseCase<TemporalScheduleItem> = scheduleAppComponent.actionsUseCase
    protected val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.actionInvocationUseCase

    override var initialIntent: MviScheduleIntent = MviScheduleIntent.Load
        protected set

    override var initialState: ScheduleViewState = ScheduleViewState(true)
        protected set

    override fun initialize(init: ScheduleInitializer) {
        // Keeps the rest of the state and adds the initializer; loadSchedule later reads its
        // scheduleFilter to build the pages use case.
        initialState = initialState.copy(initializer = init)
    }

    /**
     * Since subscribeOn is applied to the handler's result, the subscription work of every handler
     * runs on an io thread.
     */
    override fun mapIntent(intent: MviScheduleIntent): Observable<PartialScheduleViewState> =
            when (intent) {
                is MviScheduleIntent.Load -> loadSchedule()
                is MviScheduleIntent.UpdatePosition -> updatePosition(intent)
                is MviScheduleIntent.Action -> invokeAction(intent.actionModel)
                is MviScheduleIntent.ConsumeTakeOverAction -> takeOverActionConsumed(intent)
                is MviScheduleIntent.AuthChange -> authStatusChange(intent)
                is MviScheduleIntent.FilterChange -> filterChange()
            }.subscribeOn(Schedulers.io())

    /**
     * Current position in schedule list changed
     */
    protected open fun updatePosition(intent: MviScheduleIntent.UpdatePosition): Observable<PartialScheduleViewState> = Observable.defer {
        // defer builds the updater, and with it the current time, at each subscription rather than
        // when the intent is mapped.
        Observable.just(PartialScheduleViewState.Position(getPositionUpdater(intent.position)))
    }

    /**
     * Invokes action. Its results are shared with the actions use case, and those
     * that can take over are emitted as take over actions.
     */
    protected open fun invokeAction(actionModel: ActionModel): Observable<PartialScheduleViewState> {
        // refCount(2) connects to the invocation only when the second subscriber arrives. The
        // actions use case below is the first, and the caller's chain is the second, so the action
        // starts only once the returned stream is subscribed.
        val reply = actionInvocationUseCase.invokeAction(actionModel).publish().refCount(2)
        reply.subscribe(actionsUseCase)

        // Results the registry rejects are dropped. An error ends the returned stream with no
        // state, while the actions use case still receives it through its own subscription.
        return reply.filter { actionRegistry.canTakeOver(it) }
                .map<PartialScheduleViewState> { PartialScheduleViewState.AddTakeOverAction(it) }
                .onErrorResumeNext { Observable.empty() }
    }

    /**
     * Take over action has been resolved
     */
    protected open fun takeOverActionConsumed(intent: MviScheduleIntent.ConsumeTakeOverAction): Observable<PartialScheduleViewState> {
        // The consumed take-over state is emitted first, before any state produced by the next
        // action.
        return invokeAction(intent.nextAction)
                .startWithItem(PartialScheduleViewState.TakeOverActionConsumed(intent.takeOverAction))
    }

    /**
     * Initial loading of schedule
     */
    protected open fun loadSchedule(): Observable<PartialScheduleViewState> {
        val allTemporalItemsUseCase = scheduleAppComponent.allTemporalItemsUseCase
        val allExtraDataUseCase = scheduleAppComponent.allExtraDataUseCase
        val filter = initialState.initializer?.scheduleFilter
        val pagesUseCase = scheduleAppComponent.createPagesUseCase(filter)
        val daysUseCase = scheduleAppComponent.allDaysUseCase
        val authUseCase = scheduleAppComponent.authUseCase

        // replay(1).refCount() lets the days and pages pipelines share one subscription to the
        // items source. A subscriber that arrives late still gets the latest list.
        val allDays = allTemporalItemsUseCase.getAllItems().replay(1)
                .refCount()

        val days = allDays.compose(daysUseCase)
                .map { list -> list.map { this.transformer.transformEventDay(it) } }

        val pages = allDays.compose(allExtraDataUseCase)
                .compose(actionsUseCase)
                .compose(pagesUseCase)
                .compose(transformer.transformPages())

        // A pages emission that comes before days has emitted anything is dropped, and days
        // emissions alone produce no state. An empty pages list gives Empty whatever the days are.
        // Loading comes first, and an error becomes a final Error state. The 100 ms debounce
        // passes a state only after 100 ms of quiet. So if Data follows Loading within 50 ms, only
        // Data reaches the view.
        return pages.withLatestFrom(days)
                .map<PartialScheduleViewState> { (pages, days) ->
                    if (pages.isEmpty()) PartialScheduleViewState.Empty()
                    else PartialScheduleViewState.Data(ScheduleDataViewModel(days, pages),
                            getPositionUpdater(null), authUseCase.currentAuthState())
                }
                .startWithItem(PartialScheduleViewState.Loading())
                .onErrorReturn { PartialScheduleViewState.Error(it) }
                .debounce(VIEWMODEL_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
    }

    /**
     * Takes "now" in the configured zone as the base for next-position ids. Load and filter change
     * pass null for the position.
     */
    protected open fun getPositionUpdater(position: PositionViewModel?): PositionUpdater {
        val generator = NextPositionIdsGenerator(
                ZonedDateTime.now(scheduleAppComponent.config.zoneId()))
        return PositionUpdater(generator, position)
    }

    protected open fun authStatusChange(intent: MviScheduleIntent.AuthChange): Observable<PartialScheduleViewState> =
            Observable.just(PartialScheduleViewState.AuthStateChange(intent.state))

    protected open fun filterChange(): Observable<PartialScheduleViewState> =
            Observable.just(PartialScheduleViewState.FilterChange(getPositionUpdater(null)))


    /**
     * The superclass cleanup runs first, then the actions use case and the connection are
     * disposed.
     */
    override fun onCleared() {
        super.onCleared()
        actionsUseCase.dispose()
        connection?.dispose()
    }
}
