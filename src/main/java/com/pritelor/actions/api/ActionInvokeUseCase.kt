package com.pritelor.actions.api

import io.reactivex.rxjava3.core.Observable

/**
 * Runs an action when it is tapped, emitting each state the action passes through.
 */
interface ActionInvokeUseCase<T : ActionModel> {

    operator fun invoke(action: T): Observable<T>
}
