/*
 * For an object identifier, asks the use case's default-action source for defaults of its
 * configured action types and returns them as a Flow.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow

private class AddActionsDefaultsFunction<T>(private val actionsUseCase: ActionsUseCase<T>) : suspend (ObjectIdentifier) -> Flow<List<ActionModel>> {
    /**
     * The Rx result is turned into a Flowable so asFlow can bridge it into coroutines; the lookup
     * runs anew on each invoke.
     */
    override suspend fun invoke(identifier: ObjectIdentifier): Flow<List<ActionModel>> = actionsUseCase.actionDefaultUseCase.getDefaultActions(actionsUseCase.actionTypes, identifier).toFlowable().asFlow()
}
