/*
 * Maps each emitted list of actions to a Base request, stamped with the use case's nanoTime() read
 * when apply runs rather than at construction.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import io.reactivex.rxjava3.functions.Function

private class AddActionsBaseFunction<T, R>(private val actionsUseCase: ActionsUseCase<T>) : Function<List<ActionModel>, ActionsUseCase.Request.Base> {
    override fun apply(actions: List<ActionModel>): ActionsUseCase.Request.Base = ActionsUseCase.Request.Base(actionsUseCase.nanoTime(), actions)
}
