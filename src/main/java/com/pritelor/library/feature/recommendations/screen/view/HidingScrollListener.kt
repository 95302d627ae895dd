package com.pritelor.library.feature.recommendations.screen.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onHide] once the list has scrolled down past [threshold] pixels and [onShow] once it has
 * scrolled back up as far.
 */
abstract class HidingScrollListener(private val threshold: Int = 20) : RecyclerView.OnScrollListener() {

    private var scrolled = 0
    private var visible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if ((visible && dy > 0) || (!visible && dy < 0)) scrolled += dy
        if (visible && scrolled > threshold) {
            onHide()
            visible = false
            scrolled = 0
        } else if (!visible && scrolled < -threshold) {
            onShow()
            visible = true
            scrolled = 0
        }
    }

    abstract fun onHide()

    abstract fun onShow()
}
