/*
 * Provides a horizontal pager snap helper for a LinearLayoutManager that snaps items to their
 * start edge rather than their center, checking right-to-left layout per view. findSnapView picks
 * the item to rest on, and findTargetSnapPosition steps one item away from it in the fling
 * direction. calculateDistanceToFinalSnap measures how far to scroll so that the item's edge meets
 * the padded edge of the list. All three share one lazily created horizontal OrientationHelper.
 */
package com.brabevel.core.map.helpers

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class AlignStartPagerSnapHelper: PagerSnapHelper() {

    /**
     * Created on first use by findSnapView or calculateDistanceToFinalSnap and reused by both
     * afterwards.
     */
    private var orientationHelper: OrientationHelper? = null

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val orientationHelper = orientationHelper ?: OrientationHelper
            .createHorizontalHelper(layoutManager).also { orientationHelper = it }

        var first = linearLayoutManager.findFirstVisibleItemPosition()
        val last = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        val endOfList = linearLayoutManager.itemCount - 1


        return if (first == RecyclerView.NO_POSITION) {
            null
        }
        else {

            val view = linearLayoutManager.findViewByPosition(first)
            // If less than half of the first visible item remains on screen, the next item is
            // chosen instead; e.g. a 300px item whose end is at 100 (below 150) snaps to first +
            // 1.
            val half = orientationHelper.getDecoratedMeasurement(view) / 2
            // In RTL the item's trailing edge is its left side, so its visible width is measured
            // back from the helper's end.
            val end = if (view?.layoutDirection != View.LAYOUT_DIRECTION_RTL)
                orientationHelper.getDecoratedEnd(view)
            else
                orientationHelper.end - orientationHelper.getDecoratedStart(view)

            if (end < half) {
                first += 1
                linearLayoutManager.findViewByPosition(first)
            }
            else if (last == endOfList) {
                linearLayoutManager.findViewByPosition(endOfList)
            }
            else {
                view
            }

        }
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int,
    ): Int {
        val centerView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

        val position = layoutManager.getPosition(centerView)

        // A backward fling (negative x in LTR, positive x in RTL) moves one item back and any
        // other velocity one item forward, clamped to 0..itemCount - 1; e.g. a backward fling at
        // position 0 stays at 0.
        if (centerView.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            return if (velocityX < 0)
                (position - 1).coerceAtLeast(0)
            else
                (position + 1).coerceAtMost(layoutManager.itemCount - 1)
        }
        else {
            return if (velocityX > 0)
                (position - 1).coerceAtLeast(0)
            else
                (position + 1).coerceAtMost(layoutManager.itemCount - 1)
        }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager,
                                              targetView: View): IntArray {

        val helper = orientationHelper ?: OrientationHelper
            .createHorizontalHelper(layoutManager).also { orientationHelper = it }
        var out = intArrayOf(0, 0)

        var distance = 0
        // Only the x offset is set, and y stays 0 because the helper measures horizontally.
        if (targetView.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            distance = helper.getDecoratedStart(targetView) - helper.startAfterPadding -
                    helper.endPadding
        }
        else {
            distance =  helper.getDecoratedEnd(targetView) - helper.endAfterPadding
        }
        // Return the offsets with the distance to the target.
        out.set(0, distance)
        return out
    }
}
