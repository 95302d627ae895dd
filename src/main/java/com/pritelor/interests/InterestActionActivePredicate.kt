package com.pritelor.interests

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus

/**
 * An interest action is active while its object is marked as interesting.
 */
internal object InterestActionActivePredicate : ActionActivePredicate(
    InterestActionType,
    { (it as? InterestActionModel)?.interest?.status == InterestStatus.Interested }
)
