package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.view.element.ActionElement.Layout
import com.pritelor.actions.api.view.element.ActionElement.Margin
import com.pritelor.actions.api.view.element.ActionElement.Padding

/**
 * A placeholder is a component that is meant to be displayed whilst something else is loading in its place.
 *
 * For example, whilst an image is loading, there should be a placeholder component where the image will load in.
 *
 * This enables a smoother loading experience where different layouts are being used.
 */
data class PlaceHolderActionElement(
    val type: Type,
    override val layout: Layout,
    override val padding: Padding,
    override val margin: Margin
) : ActionElement {

    /**
     * Each type names the kind of content it stands in for, so the placeholder can match that
     * content's size.
     */
    enum class Type {
        Icon,
        ImageSmall,
        ImageLarge,
        Text,
        TextTitle,
        TextSubtitle,
        Button
    }

    class Builder : ActionElement.Builder<PlaceHolderActionElement>() {
        /**
         * There is no default type; build rejects a builder whose type was never assigned.
         */
        lateinit var type: Type

        override fun build(): PlaceHolderActionElement {
            require(this::type.isInitialized) { "No placeholder type has been set" }
            return PlaceHolderActionElement(type, layout, padding, margin)
        }
    }
}
