package com.pritelor.mvi.model

/**
 * A view model of an MVI screen whose states change by [MviPartialState]s: each one it
 * [reduce]s is folded into the current state, and the result is emitted.
 */
abstract class MviViewModel<I, S : Any, P : MviPartialState<S>>(initialState: S) :
    com.pritelor.mvi.view.MviViewModel<I, S>(initialState) {

    @Synchronized
    protected fun reduce(partialState: P) {
        stateSubject.onNext(partialState.reduce(stateSubject.value!!))
    }
}
