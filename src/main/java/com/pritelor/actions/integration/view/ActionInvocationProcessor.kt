package com.pritelor.actions.integration.view

import android.app.Activity
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.canTakeOver
import com.pritelor.actions.takeOverIfPossible
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs tapped actions outside a view model: each result goes to [observer] (the list's actions
 * use case), and results that take over the screen are rendered in the activity [activity] gives,
 * the action they hand back being run in turn.
 */
open class ActionInvocationProcessor(
    protected val actionComponent: ActionComponent,
    protected val observer: Observer<in ActionModel>,
    protected val activity: () -> Activity?
) {

    open fun invokeAction(actionModel: ActionModel) {
        val reply = actionComponent.actionInvocationUseCase
            .invokeAction(actionModel)
            .subscribeOn(Schedulers.io())
            .publish()
        reply.subscribe(observer)
        reply.filter { actionComponent.registry.canTakeOver(it) }
            .subscribe({ takeOver(it) }, {})
        reply.connect()
    }

    open fun process(actionModel: ActionModel) = invokeAction(actionModel)

    protected open fun takeOver(actionModel: ActionModel) {
        val host = activity() ?: return
        host.runOnUiThread {
            actionComponent.registry.takeOverIfPossible(host, actionModel) { next -> invokeAction(next) }
        }
    }
}
