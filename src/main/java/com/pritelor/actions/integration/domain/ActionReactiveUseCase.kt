package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import io.reactivex.rxjava3.core.Observable

/**
 * Changes to actions of the given types that happen outside an invocation (sync, other screens).
 */
open class ActionReactiveUseCase(protected val registry: ActionRegistry) {

    open fun getUpdates(actionTypes: Set<ActionType>): Observable<ActionModel> =
        Observable.merge(
            actionTypes.mapNotNull { type -> registry[type]?.actionSource?.getUpdates()?.map<ActionModel> { it } }
        )
}
