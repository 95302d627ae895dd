/*
 * Wraps each collected set in a Removed request and forwards it; a value that is not a set makes
 * the cast throw.
 */
package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsMapCollector<T>(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(ActionsUseCase.Request.Removed(value as Set<Any?>))
    }
}
