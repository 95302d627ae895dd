package com.pritelor.actions.api

import com.pritelor.core.model.ObjectIdentifier

/**
 * An action attached to an object (a session, an attendee, ...): which object and which kind of
 * action. Each action type adds its own state.
 */
interface ActionModel {

    val objectIdentifier: ObjectIdentifier

    val type: ActionType
}
