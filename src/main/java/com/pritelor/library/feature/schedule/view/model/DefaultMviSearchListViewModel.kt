/*
 * Turns search-screen intents into a stream of list view states. Intents from intentBridge, led by
 * initialIntent, each map through mapIntent to a stream of partial states. switchMap keeps only
 * the newest intent's stream, and scan folds each partial state into the previous full state,
 * starting from initialState. The latest state is kept in a BehaviorSubject, and the pipeline
 * starts when state is first read.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByIndividual
import com.pritelor.screen.search.results.intent.SearchListIntent
import com.pritelor.screen.search.results.model.MviSearchListViewModel
import com.selbero.azimov.fragments.notes.view.state.GenericListViewState
import com.selbero.azimov.fragments.notes.view.state.PartialGenericListViewState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class DefaultMviSearchListViewModel(
    private val scheduleAppComponent: ScheduleAppComponent,
    private val scheduleScreenComponent: ScheduleScreenComponent
) : MviSearchListViewModel() {

    /**
     * Resolved on first use, from the first search that reaches the actions transform.
     */
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem> by lazy {
        scheduleAppComponent.actionsUseCase
    }

    /**
     * Building the subject subscribes the whole intent pipeline, so the first read of state starts
     * intent handling on the io scheduler. Later subscribers get the latest state replayed.
     */
    override val state: BehaviorSubject<GenericListViewState> by lazy {
        val stateSubject = BehaviorSubject.create<GenericListViewState>()
        // switchMap disposes the previous intent's stream when a new intent arrives, so results
        // from an older query cannot overwrite a newer one.
        intentBridge.startWithItem(initialIntent)
            .switchMap { mapIntent(it) }
            .scan(initialState) { previousState, currentState ->
                return@scan currentState.reduce(previousState)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(stateSubject)

        return@lazy stateSubject
    }

    private fun loading(): Observable<PartialGenericListViewState> {
        return Observable.just(PartialGenericListViewState.Loading())
    }

    private fun empty(): Observable<PartialGenericListViewState> {
        return Observable.just(PartialGenericListViewState.Empty())
    }

    override val initialIntent: SearchListIntent
        get() = SearchListIntent.Loading

    /**
     * The getter builds a new state object on every read.
     */
    override val initialState: GenericListViewState
        get() = GenericListViewState(true)

    private fun loadSearchResults(
        query: String,
        types: List<String>
    ): Observable<PartialGenericListViewState> {

        return when {
            // An empty query yields Empty without calling the search use case.
            query.isEmpty() -> {
                empty()
            }
            else -> {
                val searched = scheduleAppComponent.getSearchedSessionsUseCase
                val extraData = scheduleAppComponent.allExtraDataUseCase
                // replay(1) with refCount shares one upstream search among the composed
                // transformers rather than re-running it per subscriber.
                searched.getSearchedSessions(query, types)
                    .replay(1)
                    .refCount()
                    .compose(extraData)
                    .compose(actionsUseCase)
                    .compose(ScheduleListGrouperByIndividual())
                    .compose(scheduleScreenComponent.viewModelTransformer.transformSessions())
                    .map { sessions ->
                        if (sessions.isEmpty()) {
                            PartialGenericListViewState.Empty()
                        } else {
                            PartialGenericListViewState.Data(sessions)
                        }
                    }
                    .startWithItem(PartialGenericListViewState.Loading())
                    .onErrorReturn {
                        PartialGenericListViewState.Error(it)
                    }
                    .debounce(150, TimeUnit.MILLISECONDS)
            }
        }
    }

    override fun mapIntent(intent: SearchListIntent): Observable<PartialGenericListViewState> {
        // The when covers all four intent types, so each one maps to exactly one partial-state
        // stream.
        return when (intent) {
            is SearchListIntent.UpdateListPosition -> updatePosition(intent)
            is SearchListIntent.LoadSearchResults -> loadSearchResults(intent.input, intent.types)
            is SearchListIntent.Loading -> loading()
            is SearchListIntent.Empty -> empty()
        }
    }

    private fun updatePosition(
        intent: SearchListIntent.UpdateListPosition
    ): Observable<PartialGenericListViewState> {
        return Observable.just(PartialGenericListViewState.Position(intent.position))
    }
}
