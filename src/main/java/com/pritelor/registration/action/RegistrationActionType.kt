package com.pritelor.registration.action

import com.pritelor.actions.api.ActionType

/**
 * Action type of the session registration; the name the agenda's predicates look for.
 */
object RegistrationActionType : ActionType {

    override fun getName(): String = "registration"
}
