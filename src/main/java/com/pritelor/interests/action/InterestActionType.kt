package com.pritelor.interests.action

import com.pritelor.actions.api.ActionType

/**
 * Action type of the interest (favourite) action; the name the agenda's predicates look for.
 */
object InterestActionType : ActionType {

    override fun getName(): String = "interests"
}
