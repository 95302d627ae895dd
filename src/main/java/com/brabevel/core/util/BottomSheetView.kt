package com.brabevel.core.util

import android.animation.ValueAnimator
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.brabevel.core.map.models.BottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A view or fragment shown as a bottom sheet over the map. The implementer holds [bottomSheet]
 * (the sheet's behaviour and view); this interface sets the behaviour up, expands, collapses and
 * animates the peek height, and reports the sheet's movement through the on* hooks, which the
 * implementers override where they react to it.
 */
interface BottomSheetView {

    var bottomSheet: BottomSheet

    /**
     * Sets the sheet up on [view], which must sit in a CoordinatorLayout to be dragged. The peek
     * height is [peekView]'s measured height when one is given, else [peekHeight].
     * [bottomSheetView] is the view reported to [onBottomSheetSlide] (default [view]).
     */
    fun initBottomSheet(
        view: View,
        hideable: Boolean,
        peekHeight: Int = 0,
        peekView: View? = null,
        bottomSheetView: View? = null
    ) {
        applyBottomSheetBehavior(view, hideable, peekHeight, peekView, bottomSheetView)
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheet.isExpanded = false
    }

    /**
     * Gives [view] a bottom-sheet behaviour (the one its CoordinatorLayout parameters already hold,
     * or a new one set on them) and makes it this sheet's [bottomSheet].
     */
    fun applyBottomSheetBehavior(
        view: View,
        hideable: Boolean,
        peekHeight: Int,
        peekView: View?,
        bottomSheetView: View? = null
    ) {
        val params = view.layoutParams as? CoordinatorLayout.LayoutParams
        @Suppress("UNCHECKED_CAST")
        val behavior = (params?.behavior as? BottomSheetBehavior<View>) ?: BottomSheetBehavior<View>().also {
            params?.behavior = it
        }
        behavior.isHideable = hideable
        behavior.peekHeight = peekView?.measuredHeight ?: peekHeight
        val reported = bottomSheetView ?: view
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
                onBottomSheetSlide(reported, slideOffset)
            }
        })
        bottomSheet = BottomSheet(behavior, view, hideable)
    }

    /** Opens the sheet fully. */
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

    /**
     * Animates the peek height from its current value to [target], reporting each step to
     * [onAnimationUpdate] and the end to [onAnimationEnd].
     */
    fun animatePeekHeight(target: Int) {
        val behavior = bottomSheet.behavior
        val animator = ValueAnimator.ofInt(behavior.peekHeight, target)
        animator.duration = PEEK_ANIMATION_DURATION_MS
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            behavior.peekHeight = value
            onAnimationUpdate(value, target)
            if (value == target && it.animatedFraction >= 1f) {
                onAnimationEnd(target)
            }
        }
        animator.start()
    }

    /** Whether the sheet is fully open. */
    fun isExpanded(): Boolean = bottomSheet.isExpanded

    /** Hides the soft keyboard from this sheet's window. */
    fun hideKeyboard() {
        val view = (this as? View) ?: (this as? Fragment)?.view
        Utils.hideKeyboard(view)
    }

    fun onAnimationUpdate(progress: Int, finalValue: Int) {}

    fun onAnimationEnd(peekHeight: Int) {}

    fun onBottomSheetSlide(bottomSheetView: View, slideOffset: Float) {}

    fun onBottomSheetStateChanged(expanded: Boolean) {}

    companion object {
        const val PEEK_ANIMATION_DURATION_MS = 250L
    }
}
