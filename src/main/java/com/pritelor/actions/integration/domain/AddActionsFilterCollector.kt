/*
 * Wraps a flow collector so only sets with at least one element reach it, dropping empty sets.
 */
package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector

class AddActionsFilterCollector<T>(private val collector: FlowCollector<Set<T>>) : FlowCollector<Set<T>> {
    override suspend fun emit(value: Set<T>) {
        if (value.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
