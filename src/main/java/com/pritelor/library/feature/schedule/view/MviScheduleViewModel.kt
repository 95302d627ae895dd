package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.mvi.view.MviViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The schedule screen's view model: from the first time its states are asked for, it maps the
 * [initialIntent] and every intent after it to partial states and folds them, from
 * [initialState], into the [scheduleViewState] it emits.
 */
abstract class MviScheduleViewModel(
    protected val scheduleAppComponent: ScheduleAppComponent,
    protected val transformer: ScheduleViewModelTransformer
) : MviViewModel<MviScheduleIntent, ScheduleViewState>(ScheduleViewState()) {

    abstract val initialIntent: MviScheduleIntent

    abstract val initialState: ScheduleViewState

    /**
     * Takes what the screen's Nav asks for (page, categories) before the first load.
     */
    abstract fun initialize(init: ScheduleInitializer)

    abstract fun mapIntent(intent: MviScheduleIntent): Observable<PartialScheduleViewState>

    private val intents = PublishSubject.create<MviScheduleIntent>()

    private val processing = CompositeDisposable()

    val scheduleViewState: Observable<ScheduleViewState> by lazy {
        processing.add(
            intents.startWithItem(initialIntent)
                .flatMap { mapIntent(it) }
                .scan(initialState) { state, partial -> partial.reduce(state) }
                .subscribe({ stateSubject.onNext(it) }, { stateSubject.onError(it) })
        )
        stateSubject
    }

    override fun onIntent(intent: MviScheduleIntent) {
        scheduleViewState
        intents.onNext(intent)
    }

    override fun onCleared() {
        processing.dispose()
        super.onCleared()
    }
}
