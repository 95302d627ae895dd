/*
 * Supplies the interest action type to the actions framework by bundling its view adapter, invoke
 * use case, data source and active predicate under one provider typed on InterestActionModel. The
 * adapter, use case and source are built lazily on first access. Each takes its dependency from
 * the shared InterestsComponent, so the component's config, use case and repository are not read
 * until a caller touches that property.
 */
package com.pritelor.interests.action

import android.content.Context

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.interests.InterestActionActivePredicate
import com.pritelor.interests.InterestsComponent
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.data.InterestActionSource
import com.pritelor.interests.action.domain.InterestActionUseCase
import com.pritelor.interests.action.view.InterestActionViewAdapter

internal open class InterestActionProvider(
    private val context: Context,
    private val interestsComponent: InterestsComponent
) : ActionProvider<InterestActionModel> {

    override val type: ActionType = InterestActionType

    override val actionViewAdapter: ActionViewAdapter<InterestActionModel> by lazy {
        InterestActionViewAdapter(context, interestsComponent.interestActionConfig)
    }

    /**
     * No take-over render is supplied for this action type, so callers get null here.
     */
    override val actionTakeOverRender: ActionTakeOverRender<InterestActionModel>? = null

    override val actionInvokeUseCase: ActionInvokeUseCase<InterestActionModel> by lazy {
        InterestActionUseCase(interestsComponent.interestUseCase)
    }

    override val actionSource: ActionSource<InterestActionModel> by lazy {
        InterestActionSource(interestsComponent.interestsRepository)
    }

    override val actionActivePredicate: ActionActivePredicate = InterestActionActivePredicate
}
