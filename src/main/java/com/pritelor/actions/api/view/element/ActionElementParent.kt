package com.pritelor.actions.api.view.element

/**
 * An element that holds other elements.
 */
abstract class ActionElementParent : ActionElement {

    abstract val children: List<ActionElement>

    abstract class Builder<T : ActionElementParent> : ActionElement.Builder<T>() {

        val children = mutableListOf<ActionElement.Builder<*>>()

        /**
         * Adds a child builder, set up by [init].
         */
        fun <B : ActionElement.Builder<*>> add(child: B, init: B.() -> Unit = {}): B =
            child.apply(init).also { children.add(it) }

        protected fun buildChildren(): List<ActionElement> = children.map { it.build() }
    }
}
