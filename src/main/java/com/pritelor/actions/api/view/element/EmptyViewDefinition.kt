package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition

/**
 * A definition that shows nothing: the action view stays empty and layouts skip it.
 */
class EmptyViewDefinition(
    action: ActionModel,
    actionViewStyle: ActionViewStyle,
) : ActionElementViewDefinition(action, actionViewStyle, Nothing) {

    private object Nothing : ActionElement {
        override val layout = ActionElement.Layout()
        override val padding = ActionElement.Padding()
        override val margin = ActionElement.Margin()
    }
}
