/*
 * Pairs one session's `Registration` with the action's current state. `objectIdentifier` is taken
 * from the registration and `type` is always `RegistrationActionType`, so `copy(state = ...)`
 * keeps the same identity.
 */
package com.pritelor.registration.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.RegistrationActionType
import com.pritelor.registration.api.Registration

/**
 * The registration action of one session.
 */
data class RegistrationActionModel(
    val registration: Registration,
    val state: RegistrationActionState,
) : ActionModel {

    override val objectIdentifier: ObjectIdentifier = registration.objectIdentifier

    override val type: ActionType = RegistrationActionType
}
