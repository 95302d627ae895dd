package com.pritelor.actions.api.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.element.ActionElement

/**
 * The root of what an ActionView shows for [action] in [actionViewStyle]: one [element] tree.
 */
open class ActionElementViewDefinition(
    val action: ActionModel,
    val actionViewStyle: ActionViewStyle,
    val element: ActionElement,
    override val layout: ActionElement.Layout = ActionElement.Layout(),
    override val padding: ActionElement.Padding = ActionElement.Padding(),
    override val margin: ActionElement.Margin = ActionElement.Margin(),
) : ActionElement
