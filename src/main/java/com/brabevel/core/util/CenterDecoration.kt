package com.brabevel.core.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Pads the first and last items of a horizontal list so that they, too, can be scrolled to the
 * middle of the list; other items get [spacing] px on each side.
 */
class CenterDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        if (view.measuredWidth == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        val edge = ((parent.width - view.measuredWidth) / 2).coerceAtLeast(0)
        outRect.left = if (position == 0) edge else spacing
        outRect.right = if (position == count - 1) edge else spacing
    }
}
