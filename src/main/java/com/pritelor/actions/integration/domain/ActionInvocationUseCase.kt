package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import io.reactivex.rxjava3.core.Observable

/**
 * Runs a tapped action through its type's invoke use case; an action of an unknown type is
 * emitted unchanged.
 */
open class ActionInvocationUseCase(protected val registry: ActionRegistry) {

    open fun invokeAction(actionModel: ActionModel): Observable<ActionModel> =
        registry[actionModel.type]
            ?.actionInvokeUseCase
            ?.invoke(actionModel)
            ?.map<ActionModel> { it }
            ?: Observable.just(actionModel)
}
