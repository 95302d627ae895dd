/*
 * Wraps each emitted list of actions in a Default request and hands it to the wrapped collector,
 * one request per list, unfiltered.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import kotlinx.coroutines.flow.FlowCollector

class AddActionsRequestCollector<T>(private val collector: FlowCollector<ActionsUseCase.Request.Default>) : FlowCollector<List<ActionModel>> {
    override suspend fun emit(value: List<ActionModel>) {
        collector.emit(ActionsUseCase.Request.Default(value))
    }
}
