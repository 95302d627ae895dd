package com.pritelor.mvi.view

import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A view model of an MVI screen: takes the screen's intents, emits its states.
 */
abstract class MviViewModel<I, S : Any>(initialState: S) : ViewModel() {

    protected val stateSubject: BehaviorSubject<S> = BehaviorSubject.createDefault(initialState)

    val state: Observable<S> get() = stateSubject

    abstract fun onIntent(intent: I)
}
