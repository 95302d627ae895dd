package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.rxjava3.core.Observable

/**
 * Loads the actions of the given types for a batch of objects from each type's source.
 */
open class ActionLoadUseCase(protected val registry: ActionRegistry) {

    open fun getActions(actionTypes: Set<ActionType>, objectIdentifiers: List<ObjectIdentifier>): Observable<List<ActionModel>> =
        Observable.merge(
            actionTypes.mapNotNull { type ->
                registry[type]?.actionSource?.getActions(objectIdentifiers)?.map<List<ActionModel>> { it }
            }
        )
}
