/*
 * Builds a row of child elements laid out in one orientation. Its builder defaults to full parent
 * width and horizontal orientation, and build() fails with IllegalArgumentException when no child
 * was added.
 */
package com.pritelor.actions.api.view.element

data class ActionElementRowLayout(
	override val children: List<ActionElement>,
	override val layout: ActionElement.Layout,
	override val padding: ActionElement.Padding,
	override val margin: ActionElement.Margin,
	val orientation: Orientation,
) : ActionElementParent() {

	class Builder :
		ActionElementParent.Builder<ActionElementRowLayout>() {

		/**
		 * Assigning a new Layout replaces this whole value, so a caller who sets only height drops
		 * back to wrap-content width.
		 */
		override var layout = ActionElement.Layout(
			width = ActionElement.Dimension.MatchParent,
		)

		var orientation = Orientation.Horizontal

		override fun build(): ActionElementRowLayout {
			require(children.isNotEmpty())
			return ActionElementRowLayout(
				children = buildChildren(),
				layout = layout,
				padding = padding,
				margin = margin,
				orientation = orientation,
			)
		}
	}

	enum class Orientation {
		Vertical, Horizontal
	}
}
