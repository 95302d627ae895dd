package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.view.element.ActionElement.Layout
import com.pritelor.actions.api.view.element.ActionElement.Margin
import com.pritelor.actions.api.view.element.ActionElement.Padding

/**
 * This represents a progress bar or progress spinner, which can be either loading indefinitely or at a specific
 * percentage value. There are multiple types of progress bars to support icon progress spinners, bar indefinite
 * and bar definite.
 *
 * Every progress bar should have an alt text so it is accessible for those who are unable to see the
 * progress bar.
 *
 * Progress should always be an integer that is in the range of [0, 100], however if an indefinite progress bar
 * then this can be set to null.
 */
class ProgressActionElement(
    val type: Type,
    val altText: String,
    val progress: Int? = null,
    val tint: Int? = null,
    override val layout: Layout,
    override val padding: Padding,
    override val margin: Margin
) : ActionElement {

    enum class Type {
        SpinnerIcon,
        SpinnerSmall,
        SpinnerLarge,
        BarIndeterminate,
        BarDeterminate
    }

    class Builder : ActionElement.Builder<ProgressActionElement>() {
        /**
         * Defaults to the icon-sized spinner when no type is given.
         */
        var type: Type = Type.SpinnerIcon

        lateinit var altText: String

        var progress: Int? = null

        var tint: Int? = null

        /**
         * altText is required because it is the only description of the progress for users who
         * cannot see it.
         */
        override fun build(): ProgressActionElement {
            require(this::altText.isInitialized) { "No alt text set on the progress bar" }
            // A null progress skips the range check, which suits indeterminate types.
            progress?.let {
                // Bounds are inclusive, so 0 and 100 pass while -1 or 101 throw
                // IllegalArgumentException.
                require(it in 0..100) { "$it is not in the range [0,100]" }
            }
            return ProgressActionElement(
                type,
                altText,
                progress,
                tint,
                layout,
                padding,
                margin
            )
        }
    }
}
