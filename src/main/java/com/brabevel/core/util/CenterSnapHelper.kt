package com.brabevel.core.util

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest the centre of the list to its centre (as LinearSnapHelper does) and can
 * bring a given item to the centre on demand.
 */
class CenterSnapHelper : LinearSnapHelper() {

    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Centres the item at [position]: by the distance the snap works out when its view is laid out,
     * else by scrolling to it first and centring after the next layout.
     */
    fun scrollTo(position: Int, smooth: Boolean) {
        val list = recyclerView ?: return
        val layoutManager = list.layoutManager ?: return
        if (position < 0 || position >= (list.adapter?.itemCount ?: 0)) return
        val view = layoutManager.findViewByPosition(position)
        if (view == null) {
            if (smooth) {
                list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                        recyclerView.removeOnScrollListener(this)
                        layoutManager.findViewByPosition(position)?.let { centre(recyclerView, it, true) }
                    }
                })
                list.smoothScrollToPosition(position)
                return
            }
            list.scrollToPosition(position)
            list.post { layoutManager.findViewByPosition(position)?.let { centre(list, it, smooth) } }
            return
        }
        centre(list, view, smooth)
    }

    private fun centre(list: RecyclerView, view: android.view.View, smooth: Boolean) {
        val layoutManager = list.layoutManager ?: return
        val distance = calculateDistanceToFinalSnap(layoutManager, view) ?: return
        if (distance[0] == 0 && distance[1] == 0) return
        if (smooth) list.smoothScrollBy(distance[0], distance[1]) else list.scrollBy(distance[0], distance[1])
    }
}
