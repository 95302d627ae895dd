package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.view.element.ActionElement.Layout
import com.pritelor.actions.api.view.element.ActionElement.Margin
import com.pritelor.actions.api.view.element.ActionElement.Padding
import com.pritelor.actions.api.ActionModel

/**
 * An [ActionElement] that is clickable, which will run [action] (an [ActionModel]) when the item is tapped.
 *
 * It is important that [tappingEnabled] is used to disable the tapping of this element when relevant.
 */
data class ClickableActionElement(
    val element: ActionElement,
    val action: ActionModel,
    val tappingEnabled: Boolean = true
) : ActionElementParent() {
    /**
     * The wrapped element is the only child, so renderers walking children see exactly one entry.
     */
    override val children: List<ActionElement> = listOf(element)

    /**
     * Layout, margin and padding mirror the wrapped element so wrapping it does not change how it
     * is placed.
     */
    override val layout: Layout = element.layout

    override val margin: Margin = element.margin

    override val padding: Padding = element.padding

    class Builder : ActionElementParent.Builder<ClickableActionElement>() {
        lateinit var clickableAction: ActionModel

        var tappingEnabled = true

        override fun build(): ClickableActionElement {
            require(children.isNotEmpty()) { "No child has been added" }
            // lateinit has no default action, so building without one fails here instead of on
            // first access.
            require(this::clickableAction.isInitialized) { "No clickableAction has been set" }
            // Only the first added child is used; any further children are ignored.
            return ClickableActionElement(children.first().build(), clickableAction, tappingEnabled)
        }
    }
}
