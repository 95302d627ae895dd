/*
 * Wraps each collected value in a Reactive request stamped with nanoTime and sends it downstream.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel

import kotlinx.coroutines.flow.FlowCollector

class ReactiveActionsMapCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val actionsUseCase: ActionsUseCase<*>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A null value throws at the non-null assertion before anything is emitted.
        downstream.emit(
            ActionsUseCase.Request.Reactive(
                actionsUseCase.nanoTime(),
                (value as ActionModel?)!!,
            ),
        )
    }
}
