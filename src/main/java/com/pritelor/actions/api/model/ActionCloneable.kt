package com.pritelor.actions.api.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

/**
 * An item that carries actions and can be copied with new ones.
 */
interface ActionCloneable {

    val actions: Map<ActionType, ActionModel>?

    fun clone(actions: Map<ActionType, ActionModel>?): ActionCloneable?
}
