package com.pritelor.library.feature.schedule.view.state

/**
 * The state of a screen that loads one piece of data: loading, the data once there, or the error
 * that stopped it.
 */
interface MviDataState<D> {
    val loading: Boolean
    val data: D?
    val error: Throwable?
}
