/*
 * Describes screen elements as immutable values that carry a layout, padding and margin. A
 * subclass of Builder holds mutable copies of these with defaults and turns them into the finished
 * element in build().
 */
package com.pritelor.actions.api.view.element

interface ActionElement {

	abstract class Builder<T : ActionElement> {

		/**
		 * Defaults to wrap-content width and height, no gravity and Required priority, so a
		 * builder that never sets layout gets exactly these.
		 */
		open var layout: Layout = Layout()
		open var padding: Padding = Padding()
		open var margin: Margin = Margin()

		abstract fun build(): T
	}

	val layout: Layout
	val padding: Padding
	val margin: Margin

	data class Padding(
		val start: Int = 0,
		val top: Int = 0,
		val end: Int = 0,
		val bottom: Int = 0,
	)

	data class Margin(
		val start: Int = 0,
		val top: Int = 0,
		val end: Int = 0,
		val bottom: Int = 0,
	)

	data class Layout(
		val width: Dimension = Dimension.WrapContent,
		val height: Dimension = Dimension.WrapContent,
		val gravity: Gravity = Gravity.None,
		val priority: Priority = Priority.Required,
	)

	enum class Dimension {
		WrapContent, MatchParent
	}

	enum class Priority {
		Required, High, Low,
	}

	enum class Gravity {
		Start,
		End,
		Top,
		Bottom,
		Center,
		CenterVertical,
		CenterHorizontal,
		None,
	}
}
