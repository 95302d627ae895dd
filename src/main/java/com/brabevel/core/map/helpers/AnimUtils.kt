/*
 * Collects helpers for short view animations: property animations of alpha and x, a layout-height
 * animation, and started value animators for colors and integers. The property helpers cancel
 * whatever the view's ViewPropertyAnimator was running and apply only the targets that were
 * supplied, using a decelerating interpolator. They return the animator so callers can chain
 * further settings, and any supplied visibility is applied in an end listener. The height path
 * writes layout params on each frame through the private HeightAnimation. The value animators are
 * started before being returned, so callers get their values through the update listener.
 */
package com.brabevel.core.map.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

class AnimUtils {

    /**
     * Interpolates the view's LayoutParams height between two values over 300 ms; e.g. going from
     * 200 to 500 at interpolated time 0.5 sets 350 and requests a layout.
     */
    private class HeightAnimation: Animation {
        var view: View
        var cancelled: Boolean = false
        var initialHeight = 0
        var finalHeight = 0
        var params: ViewGroup.LayoutParams? = null
        companion object {
            const val ANIM_TIME = 300L
        }

        /**
         * A layout height of 0 or a negative value such as MATCH_PARENT or WRAP_CONTENT falls back
         * to the measured height as the starting height.
         */
        constructor (view: View, finalHeight: Int): this(view = view ,
            initialHeight = (view.getLayoutParams().height
                .takeIf { it > 0 } ?: view.height), finalHeight = finalHeight)


        constructor(view: View, initialHeight: Int,  finalHeight: Int) : super() {
            this.view = view
            this.initialHeight = initialHeight
            this.finalHeight = finalHeight
            init()
        }

        fun init() {
            // The params object is captured once, and applyTransformation writes into it and
            // relies on requestLayout to make the change take effect.
            params = view.layoutParams
            setDuration(ANIM_TIME)
            interpolator = DecelerateInterpolator(1.4f)
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            val height = initialHeight + ((finalHeight - initialHeight) * interpolatedTime).toInt()
            params!!.height = height
            view.requestLayout()
        }

        override fun cancel() {
            super.cancel()
            cancelled = true
        }
    }

    companion object {


        fun alphaAnimator(
            view: View,
            alpha: Float? = null,
            x: Float? = null,
            visibilityAfter: Int? = null,
            duration: Long = 400
        ): ViewPropertyAnimator {

            // Cancelling first stops any running alpha or x animation, so the new targets start
            // from the view's current values.
            view.animate().cancel()
            val animator = view.animate()
            alpha?.let {  animator.alpha(it) }
            x?.let { animator.x(it) }
            visibilityAfter?.let {
                animator.setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = it
                    }
                })
            }
            animator.duration = duration
            animator.interpolator = DecelerateInterpolator(2.0f)

            return animator
        }

        fun heightAnimator(
            view: View,
            viewHeight: Int,
            visibilityAfter: Int? = null,
            duration: Long = 400
        ): ViewPropertyAnimator {

            // The height animation keeps its own fixed 300 ms duration, and the duration argument
            // only configures the returned property animator.
            val va: HeightAnimation = HeightAnimation(view, viewHeight)
            view.animation = va
            view.animate().cancel()
            val animator = view.animate()
            visibilityAfter?.let {
                animator.setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = it
                    }
                })
            }
            animator.duration = duration
            animator.interpolator = DecelerateInterpolator(2.0f)

            return animator
        }

        fun startColorAnimator(startColor: Int, endColor: Int, listener: ValueAnimator.AnimatorUpdateListener?): ValueAnimator {

            // ofArgb interpolates each color channel separately, so the listener receives packed
            // ARGB ints.
            val animator = ValueAnimator.ofArgb(startColor, endColor)
            animator.duration = 400
            animator.interpolator = DecelerateInterpolator(2.0f)
            listener?.let { animator.addUpdateListener(it) }
            animator.start()

            return animator
        }

        fun startIntAnimator(from: Int, to: Int, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {

            val animator = ValueAnimator.ofInt(from, to)
            animator.duration = 400
            animator.interpolator = DecelerateInterpolator(2.0f)
            animator.addUpdateListener(listener)
            animator.start()

            return animator
        }

        /**
         * Works like the overload above but takes a caller-chosen duration in place of 400 ms.
         */
        fun startIntAnimator(from: Int, to: Int, duration:Long, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {

            val animator = ValueAnimator.ofInt(from, to)
            animator.duration = duration
            animator.interpolator = DecelerateInterpolator(2.0f)
            animator.addUpdateListener(listener)
            animator.start()

            return animator
        }



    }

}
