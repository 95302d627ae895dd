package com.pritelor.actions.api

/**
 * Tells whether an action of [actionType] is in its active state (favourited, registered, ...).
 */
open class ActionActivePredicate(
    val actionType: ActionType,
    val function: (ActionModel) -> Boolean
)
