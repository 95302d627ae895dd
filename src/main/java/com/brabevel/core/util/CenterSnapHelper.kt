package com.brabevel.core.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest the middle of the list to the middle, and can bring a given item to the
 * middle on request ([scrollTo]).
 */
class CenterSnapHelper : LinearSnapHelper() {

    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /** Brings the item at [position] to the middle of the list, scrolling smoothly when [smooth]. */
    fun scrollTo(position: Int, smooth: Boolean) {
        val list = recyclerView ?: return
        val layoutManager = list.layoutManager as? LinearLayoutManager ?: return
        if (position < 0) return
        val view = layoutManager.findViewByPosition(position)
        if (view == null) {
            // Not laid out yet: bring it on screen first, then centre it once laid out.
            layoutManager.scrollToPosition(position)
            list.post { scrollTo(position, smooth) }
            return
        }
        val distance = calculateDistanceToFinalSnap(layoutManager, view) ?: return
        if (smooth) {
            list.smoothScrollBy(distance[0], distance[1])
        } else {
            list.scrollBy(distance[0], distance[1])
        }
    }
}
