package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The default action of each type for an object, shown until the real ones are loaded.
 */
open class ActionDefaultUseCase(protected val registry: ActionRegistry) {

    open fun getActions(actionTypes: Set<ActionType>, objectIdentifier: ObjectIdentifier): Flow<List<ActionModel>> =
        flow {
            emit(actionTypes.mapNotNull { registry[it]?.actionSource?.getDefaultAction(objectIdentifier) })
        }
}
