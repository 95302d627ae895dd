/*
 * Turns a reminder action model into a view definition by checking the action state first and the
 * reminder status second. An error with no known status renders an empty element, and an unset
 * state renders a placeholder. Every other state gets a style built from the status. Loading
 * states pass that style to a progress definition, and the rest get the standard element. The
 * style carries the icon, the label from the semantics, and whether the control and its
 * accessibility action are enabled.
 */
package com.pritelor.reminders.action.view

import android.content.Context

import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.EmptyViewDefinition
import com.pritelor.reminders.R
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.semantics.ReminderSemantics

/**
 * Adapter that converts [ReminderActionModel] instances into [ActionElementViewDefinition].
 *
 * @param context Android [Context] passed to the view definition factory.
 * @param semantics reminder semantic mapping providing the status labels.
 * @param factory helper that builds view definitions.
 */
open class ReminderActionViewAdapter(
    private val context: Context,
    private val semantics: ReminderSemantics,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory()
) : ActionViewAdapter<ReminderActionModel> {

    override fun createViewDefinition(
        action: ReminderActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {
        return when {
            // An error hides the element only when there is no status to show; an error with a
            // status falls through to the styled branches.
            action.state is ReminderActionState.Error && action.reminder.status == null ->
                EmptyViewDefinition(action, actionViewStyle)
            // The placeholder is chosen without consulting the reminder status.
            action.state == ReminderActionState.Unset -> factory.placeholder(action, actionViewStyle)
            else -> {
                val style = viewDefinitionStyle(action)
                when {
                    // Loading still passes the status style to the progress definition.
                    action.state is ReminderActionState.Loading -> factory.progress(action, actionViewStyle, style)
                    else -> factory.standard(context, action, actionViewStyle, style)
                }
            }
        }
    }

    /**
     * Returns the style associated with the supplied action.
     */
    protected open fun viewDefinitionStyle(action: ReminderActionModel): ViewDefinitionStyle {
        // Only ReminderOn and ReminderOff produce an enabled control. A null status or any other
        // status falls to the disabled style, which also turns off its accessibility action.
        return when (action.reminder.status) {
            ReminderStatus.ReminderOn -> ViewDefinitionStyle(
                R.drawable.ic_reminder_on,
                semantics.reminderOn(),
                enabled = true,
                isAccessibilityActionEnabled = true
            )

            ReminderStatus.ReminderOff -> ViewDefinitionStyle(
                R.drawable.ic_reminder_off,
                semantics.reminderOff(),
                enabled = true,
                isAccessibilityActionEnabled = true
            )

            else -> ViewDefinitionStyle(
                R.drawable.ic_reminder_disabled,
                semantics.reminderDisabled(),
                enabled = false,
                isAccessibilityActionEnabled = false
            )
        }
    }
}
