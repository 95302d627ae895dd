package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.view.element.ActionElement.Layout
import com.pritelor.actions.api.view.element.ActionElement.Margin
import com.pritelor.actions.api.view.element.ActionElement.Padding
import android.graphics.drawable.Icon

/**
 * An [ActionElement] that is simply for presenting an [image]. This should also have an [altText]
 * for accessibility.
 *
 * You can optionally specify a [tint] for the image to apply to it. By default no tint is applied.
 */
data class ImageActionElement(
    val imageType: Type,
    val image: Icon,
    val altText: String?,
    val tint: Int? = null,
    override val layout: Layout,
    override val padding: Padding,
    override val margin: Margin
) : ActionElement {

    /**
     * The different types of image that can be set.
     *
     * [Icon] is for the smallest images, [Small] for slightly larger ones and [Large] for bigger ones.
     */
    enum class Type {
        Icon,
        Small,
        Large
    }

    class Builder : ActionElement.Builder<ImageActionElement>() {
        /**
         * Defaults to the smallest image size when no type is given.
         */
        var imageType: Type = Type.Icon

        lateinit var image: Icon

        var altText: String? = null

        var tint: Int? = null

        override fun build(): ImageActionElement {
            // An Icon has no sensible default, so the builder refuses to build without one.
            require(this::image.isInitialized) { "No image has been set" }
            // altText and tint stay null unless set; a null tint means the image is drawn
            // untinted.
            return ImageActionElement(imageType, image, altText, tint, layout, padding, margin)
        }
    }
}
