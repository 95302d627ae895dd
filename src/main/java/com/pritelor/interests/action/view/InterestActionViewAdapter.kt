/*
 * Maps an interest action's state and status to a view definition through the factory; the order
 * of the checks decides which look wins. Labels come from InterestActionConfig and icons from the
 * module's drawables, and a subclass can change the settled looks by overriding
 * viewDefinitionStyle.
 */
package com.pritelor.interests.action.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.EmptyViewDefinition
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.interests.R

/**
 * Draws the interest action: a placeholder until it loads, nothing for objects that can't be
 * marked, a progress while it changes, else the save/remove/locked look.
 */
internal open class InterestActionViewAdapter(
    private val context: Context,
    private val config: InterestActionConfig,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory()
) : ActionViewAdapter<InterestActionModel> {

    override fun createViewDefinition(
        action: InterestActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition = when {
        // Checked first, so an action that hasn't loaded shows a placeholder even when its status
        // is already known.
        action.state is InterestActionState.Unset -> factory.placeholder(action, actionViewStyle)
        // A null or CannotBeInterested status draws nothing even while Loading, because this check
        // comes before the progress one.
        action.interest.status == null ||
        action.interest.status == InterestStatus.CannotBeInterested -> EmptyViewDefinition(action, actionViewStyle)
        // The progress look reuses the not-interested icon with the loading label.
        action.state is InterestActionState.Loading -> factory.progress(
            action,
            actionViewStyle,
            ViewDefinitionStyle(R.drawable.ic_interest_not_interested, config.interestLoading())
        )
        else -> factory.standard(context, action, actionViewStyle, viewDefinitionStyle(action))
    }

    /**
     * Only reached for states other than Unset and Loading, and only with the statuses Interested,
     * NotInterested or Locked, since null and CannotBeInterested were filtered out above; so the
     * else branch serves NotInterested, showing the save label.
     */
    protected open fun viewDefinitionStyle(action: InterestActionModel): ViewDefinitionStyle =
        when (action.interest.status) {
            // Interested shows the remove label, marked as selected.
            InterestStatus.Interested -> ViewDefinitionStyle(
                R.drawable.ic_interest_interest,
                config.interestRemove(),
                stringSelected = true
            )
            // Disabled, so a locked interest can't be tapped; InterestUseCase would return it
            // unchanged anyway.
            InterestStatus.Locked -> ViewDefinitionStyle(
                R.drawable.ic_interest_locked,
                config.interestLocked(),
                enabled = false
            )
            else -> ViewDefinitionStyle(R.drawable.ic_interest_not_interested, config.interestSave())
        }
}
