/*
 * Turns each collected value into a timestamped Invocation request and forwards it downstream.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel

import kotlinx.coroutines.flow.FlowCollector

class InvocationActionsMapCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val actionsUseCase: ActionsUseCase<*>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast throws on null or on any value that is not an ActionModel.
        downstream.emit(ActionsUseCase.Request.Invocation(actionsUseCase.nanoTime(), value as ActionModel))
    }
}
