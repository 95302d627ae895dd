package com.pritelor.actions.api

import android.app.Activity

/**
 * Shows UI that takes over the screen for an action (dialogs, navigation); [callback] gets the
 * action to continue with.
 */
interface ActionTakeOverRender<T : ActionModel> {

    fun canRender(action: T): Boolean

    /**
     * Renders [action]; the base render shows nothing, so a render that handles only some states
     * can start with super.render.
     */
    fun render(activity: Activity, action: T, callback: (T) -> Unit) {
    }
}
