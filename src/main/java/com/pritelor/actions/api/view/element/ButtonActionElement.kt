/*
 * Describes a button as text with an optional icon, action and colors, in one of three styles. Its
 * builder leaves optional values null and type Contained unless set, but has no default text.
 */
package com.pritelor.actions.api.view.element

import android.graphics.drawable.Icon
import com.pritelor.actions.api.ActionModel

data class ButtonActionElement(
	val type: Type,
	val icon: Icon?,
	val text: String,
	val action: ActionModel?,
	val color: Int?,
	val onColor: Int?,
	override val layout: ActionElement.Layout,
	override val padding: ActionElement.Padding,
	override val margin: ActionElement.Margin,
) : ActionElement {

	class Builder : ActionElement.Builder<ButtonActionElement>() {

		var icon: Icon? = null
		/**
		 * lateinit because there is no default text; it must be assigned before build().
		 */
		lateinit var text: String
		var type: Type = Type.Contained
		var action: ActionModel? = null

		var color: Int? = null
		var onColor: Int? = null

		override fun build(): ButtonActionElement {
			// Checks initialization first, so missing text throws IllegalArgumentException with
			// this message instead of UninitializedPropertyAccessException when text is read.
			require(this::text.isInitialized) { "No button text has been set" }
			return ButtonActionElement(
				icon = icon,
				text = text,
				type = type,
				action = action,
				onColor = onColor,
				color = color,
				layout = layout,
				padding = padding,
				margin = margin,
			)
		}
	}

	enum class Type {
		Contained, Outlined, Text
	}
}
