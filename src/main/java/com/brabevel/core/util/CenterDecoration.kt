package com.brabevel.core.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's items by [spacing] pixels and pads the first and last items by half the list
 * less half the item, so that every item, the ends included, can be scrolled to the centre.
 */
class CenterDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.VERTICAL
        if (view.width == 0 || view.height == 0) view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val last = state.itemCount - 1
        if (horizontal) {
            val edge = ((parent.width - view.measuredWidth) / 2).coerceAtLeast(0)
            outRect.left = if (position == 0) edge else spacing / 2
            outRect.right = if (position == last) edge else spacing / 2
        } else {
            val edge = ((parent.height - view.measuredHeight) / 2).coerceAtLeast(0)
            outRect.top = if (position == 0) edge else spacing / 2
            outRect.bottom = if (position == last) edge else spacing / 2
        }
    }
}
