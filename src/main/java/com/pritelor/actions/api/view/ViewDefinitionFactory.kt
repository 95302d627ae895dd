/*
 * Builds the ActionElementViewDefinition that an action view draws in each phase. Every method
 * picks an element tree by ActionViewStyle and wraps it with the action and style. placeholder
 * needs only the style, progress reads a ViewDefinitionStyle, and standard also resolves the icon
 * resource and the theme colours through a Context. Icon style yields a single element, Small a
 * row of icon and label, and Large a button, or a spinner-and-label row for progress. The factory
 * keeps no state besides the theme, so its methods may be called in any order.
 */
package com.pritelor.actions.api.view

import android.content.Context
import android.graphics.drawable.Icon
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ClickableActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement

/**
 * Builds the usual definitions of an action: a placeholder while it loads, a progress indicator
 * while it runs, and the standard icon-and-label look. Icon style shows the icon alone, Small an
 * icon with its label, Large an outlined button.
 */
open class ViewDefinitionFactory(
    protected val theme: ActionsTheme = ActionsTheme()
) {

    open fun placeholder(action: ActionModel, actionViewStyle: ActionViewStyle): ActionElementViewDefinition {
        val element: ActionElement = when (actionViewStyle) {
            ActionViewStyle.Icon -> placeholderElement(PlaceHolderActionElement.Type.Icon)
            // Small gets two placeholders side by side, matching the icon-and-label row that
            // standard draws for Small.
            ActionViewStyle.Small -> ActionElementRowLayout.Builder().apply {
                add(PlaceHolderActionElement.Builder()) { type = PlaceHolderActionElement.Type.Icon }
                add(PlaceHolderActionElement.Builder()) { type = PlaceHolderActionElement.Type.Text }
            }.build()
            ActionViewStyle.Large -> placeholderElement(PlaceHolderActionElement.Type.Button)
        }
        return ActionElementViewDefinition(action, actionViewStyle, element)
    }

    open fun progress(
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        val spinner = ProgressActionElement.Builder().apply {
            // Only Large uses the smaller spinner type; Icon and Small get the icon-sized one.
            type = if (actionViewStyle == ActionViewStyle.Large) {
                ProgressActionElement.Type.SpinnerSmall
            } else {
                ProgressActionElement.Type.SpinnerIcon
            }
            // The label doubles as the spinner's alt text, so the Icon style, which shows no text,
            // still gives the spinner a description.
            altText = style.string
            layout = ActionElement.Layout(gravity = ActionElement.Gravity.Center)
        }
        val element: ActionElement = when (actionViewStyle) {
            ActionViewStyle.Icon -> spinner.build()
            // Small and Large share one spinner-and-label row and differ only in spinner type.
            ActionViewStyle.Small, ActionViewStyle.Large -> ActionElementRowLayout.Builder().apply {
                add(spinner)
                add(TextActionElement.Builder()) {
                    text = style.string
                    textGravity = ActionElement.Gravity.CenterVertical
                    layout = ActionElement.Layout(gravity = ActionElement.Gravity.CenterVertical)
                    // TEXT_PADDING at the start side keeps the label off the spinner.
                    padding = ActionElement.Padding(start = TEXT_PADDING)
                }
            }.build()
        }
        return ActionElementViewDefinition(action, actionViewStyle, element)
    }

    open fun standard(
        context: Context,
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        val icon = Icon.createWithResource(context, style.iconResId)
        // An explicit iconTintColor always wins. Otherwise the tint is the theme colour, or the
        // disabled icon colour when not enabled; with iconTintColor null and enabled false,
        // getDisabledIconColor is used.
        val iconTint = style.iconTintColor
            ?: if (style.enabled) theme.getColor(context) else theme.getDisabledIconColor(context)
        // Disabled outranks selected, so a disabled, selected style gets the disabled text colour;
        // null leaves the text element's own colour.
        val textTint = when {
            !style.enabled -> theme.getDisabledTextColor(context)
            style.stringSelected -> theme.getSelectedTextColor(context)
            else -> null
        }
        // Null when accessibility is turned off for the style, so the image then carries no alt
        // text.
        val altText = style.string.takeIf { style.isAccessibilityActionEnabled }

        // Kept as an unbuilt builder, so Small can add it as a row child while Icon builds it
        // directly.
        val image = ImageActionElement.Builder().apply {
            image = icon
            tint = iconTint
            this.altText = altText
            layout = ActionElement.Layout(gravity = ActionElement.Gravity.Center)
        }

        val element: ActionElement = when (actionViewStyle) {
            // Icon and Small are wrapped in a ClickableActionElement carrying the enabled flag;
            // Large puts the action on the button instead.
            ActionViewStyle.Icon -> clickable(action, style, image.build())
            ActionViewStyle.Small -> clickable(action, style, ActionElementRowLayout.Builder().apply {
                add(image)
                add(TextActionElement.Builder()) {
                    text = style.string
                    tint = textTint
                    textGravity = ActionElement.Gravity.CenterVertical
                    layout = ActionElement.Layout(gravity = ActionElement.Gravity.CenterVertical)
                    padding = ActionElement.Padding(start = TEXT_PADDING)
                }
            }.build())
            ActionViewStyle.Large -> ButtonActionElement.Builder().apply {
                type = ButtonActionElement.Type.Outlined
                this.icon = icon
                text = style.string
                // Text tint first, else icon tint: enabled, not selected and no iconTintColor
                // gives textTint null, so the button takes theme.getColor.
                color = textTint ?: iconTint
                // A disabled style leaves the button with a null action.
                this.action = action.takeIf { style.enabled }
                layout = ActionElement.Layout(width = ActionElement.Dimension.MatchParent)
            }.build()
        }
        return ActionElementViewDefinition(action, actionViewStyle, element)
    }

    private fun placeholderElement(placeholderType: PlaceHolderActionElement.Type): ActionElement =
        PlaceHolderActionElement.Builder().apply { type = placeholderType }.build()

    private fun clickable(action: ActionModel, style: ViewDefinitionStyle, element: ActionElement): ActionElement =
        ClickableActionElement(element, action, style.enabled)

    private companion object {
        // Start padding for the label in both the progress row and the Small standard row.
        const val TEXT_PADDING = 8
    }
}
