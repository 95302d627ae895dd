package com.brabevel.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.brabevel.core.map.models.BottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A view or fragment that lives in the widget's coordinator layout as a bottom sheet: it holds the
 * sheet's behaviour in [bottomSheet], expands, collapses and animates its peek height, and hears
 * the sheet's slides, state changes and peek animation through the overridable callbacks.
 */
interface BottomSheetView {

    var bottomSheet: BottomSheet

    /**
     * First set-up of the sheet on [view]. The peek height is [peekHeight], or, when [peekView] is
     * given, that view's height once it is laid out. [bottomSheetView] is the view the sheet model
     * keeps (the sheet's own view when not given).
     */
    fun initBottomSheet(
        view: View,
        hideable: Boolean,
        peekHeight: Int = 0,
        peekView: View? = null,
        bottomSheetView: View? = null
    ) {
        applyBottomSheetBehavior(view, hideable, peekHeight, peekView)
        bottomSheet.view = bottomSheetView ?: view
    }

    /**
     * Puts a bottom sheet behaviour on [view]'s coordinator layout params (a new one when its params
     * carry none, e.g. after the params were replaced) and keeps it in [bottomSheet].
     */
    fun applyBottomSheetBehavior(view: View, hideable: Boolean, peekHeight: Int, peekView: View?) {
        val params = view.layoutParams as? CoordinatorLayout.LayoutParams
        @Suppress("UNCHECKED_CAST")
        val behavior = (params?.behavior as? BottomSheetBehavior<View>)
            ?: BottomSheetBehavior<View>().also { params?.behavior = it }
        behavior.isHideable = hideable
        behavior.peekHeight = peekHeight
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheet.isExpanded = true
                        onBottomSheetStateChanged(true)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                        bottomSheet.isExpanded = false
                        onBottomSheetStateChanged(false)
                    }
                }
            }

            override fun onSlide(sheet: View, slideOffset: Float) {
                onBottomSheetSlide(sheet, slideOffset)
            }
        })
        bottomSheet = BottomSheet(behavior, view, hideable)
        peekView?.post { animatePeekHeight(peekView.measuredHeight) }
    }

    /**
     * Moves the peek height to [peekHeight] in a short animation, reporting each step to
     * [onAnimationUpdate] and the end to [onAnimationEnd].
     */
    fun animatePeekHeight(peekHeight: Int) {
        val behavior = bottomSheet.behavior
        ValueAnimator.ofInt(behavior.peekHeight, peekHeight).apply {
            duration = PEEK_ANIMATION_DURATION_MS
            addUpdateListener {
                val value = it.animatedValue as Int
                behavior.peekHeight = value
                onAnimationUpdate(value, peekHeight)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    behavior.peekHeight = peekHeight
                    this@BottomSheetView.onAnimationEnd(peekHeight)
                }
            })
            start()
        }
    }

    fun expand() {
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.isExpanded = true
    }

    /**
     * Collapses the sheet; [onComplete] runs once it has settled collapsed (at once when it already is).
     */
    fun collapse(onComplete: () -> Unit = {}) {
        val behavior = bottomSheet.behavior
        bottomSheet.isExpanded = false
        // A sheet not laid out yet takes the state without settling, so no callback would come.
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED || bottomSheet.view?.isLaidOut != true) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            onComplete()
            return
        }
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.removeBottomSheetCallback(this)
                    onComplete()
                }
            }

            override fun onSlide(sheet: View, slideOffset: Float) {}
        })
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun onAnimationUpdate(progress: Int, finalValue: Int) {}

    fun onAnimationEnd(peekHeight: Int) {}

    fun onBottomSheetSlide(bottomSheetView: View, slideOffset: Float) {}

    fun onBottomSheetStateChanged(expanded: Boolean) {}

    companion object {
        const val PEEK_ANIMATION_DURATION_MS = 250L
    }
}
