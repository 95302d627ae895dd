package com.pritelor.mvi.model

/**
 * One change an MVI screen's view model makes: builds the next state from the one before.
 */
abstract class MviPartialState<S> {

    abstract fun reduce(previousState: S): S
}
