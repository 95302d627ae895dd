/*
 * Forwards the removed part of each collected diff downstream, skipping diffs whose removed value
 * is null.
 */
package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsMapNotNullCollector<T>(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        with(value as ActionsUseCase.Diff<Any?>) {
            removed?.also { downstream.emit(it) }
        }
    }
}
