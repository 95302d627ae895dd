/*
 * Forwards only the added set of each Diff downstream; diffs whose added is null are skipped,
 * while an empty non-null set still passes.
 */
package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector

class AddActionsMapNotNullCollector<T>(private val collector: FlowCollector<Set<*>>) : FlowCollector<ActionsUseCase.Diff<T>> {
    override suspend fun emit(value: ActionsUseCase.Diff<T>) {
        value.added?.let {
            collector.emit(it)
        }
    }
}
