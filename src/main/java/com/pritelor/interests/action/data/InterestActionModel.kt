/*
 * Pairs an Interest with its action state for the actions framework. It copies the interest's
 * identifier at construction and always reports InterestActionType as its type.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.feature.data.Interest

internal data class InterestActionModel(
    val interest: Interest,
    val state: InterestActionState,
) : ActionModel {

    override val objectIdentifier: ObjectIdentifier = interest.objectIdentifier

    override val type: ActionType = InterestActionType
}
