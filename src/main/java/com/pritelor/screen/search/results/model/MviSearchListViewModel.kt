package com.pritelor.screen.search.results.model

import androidx.lifecycle.ViewModel
import com.pritelor.screen.search.results.intent.SearchListIntent
import com.selbero.azimov.fragments.notes.view.state.GenericListViewState
import com.selbero.azimov.fragments.notes.view.state.PartialGenericListViewState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The search results list's view model: the intents given to [onIntent] reach [intentBridge]; a
 * subclass maps them (after its [initialIntent]) to partial states folded onto [initialState] in
 * [state].
 */
abstract class MviSearchListViewModel : ViewModel() {

    /** Keeps the latest intent for the states' subscription, which may start on a background thread after it. */
    protected val intentBridge: BehaviorSubject<SearchListIntent> = BehaviorSubject.create()

    abstract val state: BehaviorSubject<GenericListViewState>

    abstract val initialIntent: SearchListIntent

    abstract val initialState: GenericListViewState

    abstract fun mapIntent(intent: SearchListIntent): Observable<PartialGenericListViewState>

    fun onIntent(intent: SearchListIntent) {
        // The states are made from the first time they are asked for; asked here so no intent is lost.
        state
        intentBridge.onNext(intent)
    }
}
