package com.pritelor.actions

import android.app.Activity
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry

/**
 * Whether a registered take-over render can show [actionModel].
 */
fun ActionRegistry.canTakeOver(actionModel: ActionModel): Boolean =
    this[actionModel.type]?.actionTakeOverRender?.canRender(actionModel) == true

/**
 * Renders [actionModel] with its type's take-over render when it can; [callback] gets the action
 * to continue with. Returns false when nothing took it over.
 */
fun ActionRegistry.takeOverIfPossible(
    activity: Activity,
    actionModel: ActionModel,
    callback: (ActionModel) -> Unit
): Boolean {
    val render = this[actionModel.type]?.actionTakeOverRender ?: return false
    if (!render.canRender(actionModel)) return false
    render.render(activity, actionModel, callback)
    return true
}
