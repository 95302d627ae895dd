/*
 * Passes collected sets downstream unchanged, dropping empty ones.
 */
package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsFilterCollector<T>(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Each value must be a Set, or the cast throws.
        val set: Set<Any?> = value as Set<Any?>
        if (set.isNotEmpty()) downstream.emit(set)
    }
}
