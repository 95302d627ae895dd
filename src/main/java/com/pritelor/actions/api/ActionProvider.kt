package com.pritelor.actions.api

/**
 * Everything one action type brings to the actions framework.
 */
interface ActionProvider<T : ActionModel> {

    val type: ActionType

    val actionViewAdapter: ActionViewAdapter<T>

    val actionTakeOverRender: ActionTakeOverRender<T>?

    val actionInvokeUseCase: ActionInvokeUseCase<T>

    val actionSource: ActionSource<T>

    val actionActivePredicate: ActionActivePredicate?
        get() = null
}
