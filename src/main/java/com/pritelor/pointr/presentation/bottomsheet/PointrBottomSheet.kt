/*
 * Wraps a container view in a Material bottom-sheet behaviour. expand sets the behaviour state and
 * makes the container visible. hide only makes it gone. Subclasses call onCloseClicked to run the
 * listener stored by setOnCloseListener.
 */
package com.pritelor.pointr.presentation.bottomsheet

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

open class PointrBottomSheet(
    val container: View,
) {
    /**
     * The behaviour is looked up on first expand, so by then the container must be a
     * CoordinatorLayout child with a bottom-sheet behaviour, or from() throws.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(container)
    }

    private var closeListener: (() -> Unit)? = null

    open fun setOnCloseListener(onClose: () -> Unit) {
        closeListener = onClose
    }

    /**
     * Only visibility changes and the behaviour state is kept, so a later expand without force can
     * reappear at the old height.
     */
    open fun hide() {
        container.visibility = View.GONE
    }

    fun expand(
        half: Boolean = false,
        force: Boolean = false
    ) {
        with(bottomSheetBehavior) {
            // Without force, a sheet that is already expanded or half expanded keeps its state, so
            // expand(half = true) leaves a fully expanded sheet at full height.
            val needsExpanding = force ||
                (state != BottomSheetBehavior.STATE_EXPANDED && state != BottomSheetBehavior.STATE_HALF_EXPANDED)
            if (needsExpanding) {
                state = if (half) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_EXPANDED
            }
        }
        container.visibility = View.VISIBLE
    }

    protected fun onCloseClicked() {
        closeListener?.invoke()
    }
}
