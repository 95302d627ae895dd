package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent
import com.pritelor.library.feature.schedule.view.state.PartialScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleListViewState
import com.pritelor.mvi.view.MviViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The filtered sessions screen's view model: from the first time its states are asked for, it
 * maps the [initialIntent] (the load of the filter given to [initialize]) and every intent after
 * it to partial states and folds them into the [sessionsViewState] it emits.
 */
abstract class MviSessionsViewModel : MviViewModel<MviScheduleListIntent, ScheduleListViewState>(ScheduleListViewState()) {

    abstract val initialIntent: MviScheduleListIntent

    abstract val initialState: ScheduleListViewState

    /** Takes the filter the screen's Nav names, before the first load. */
    abstract fun initialize(filter: SessionsFilter)

    abstract fun mapIntent(intent: MviScheduleListIntent): Observable<PartialScheduleListViewState>

    private val intents = PublishSubject.create<MviScheduleListIntent>()

    private val processing = CompositeDisposable()

    val sessionsViewState: Observable<ScheduleListViewState> by lazy {
        processing.add(
            intents.startWithItem(initialIntent)
                .flatMap { mapIntent(it) }
                .scan(initialState) { state, partial -> partial.reduce(state) }
                .subscribe({ stateSubject.onNext(it) }, { stateSubject.onError(it) })
        )
        stateSubject
    }

    override fun onIntent(intent: MviScheduleListIntent) {
        sessionsViewState
        intents.onNext(intent)
    }

    override fun onCleared() {
        processing.dispose()
        super.onCleared()
    }
}
