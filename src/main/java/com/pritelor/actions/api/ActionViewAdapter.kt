package com.pritelor.actions.api

import com.pritelor.actions.api.view.ActionElementViewDefinition

/**
 * Turns an action into the elements an ActionView draws.
 */
interface ActionViewAdapter<T : ActionModel> {

    fun createViewDefinition(action: T, actionViewStyle: ActionViewStyle): ActionElementViewDefinition
}
