/*
 * Lays out action views in one row, each visible child placed after the previous one. setActions
 * returns earlier views to the recycler and adds one Icon-style view per action, recording each
 * type's child index so that updateAction can redraw that view in place. onMeasure gives every
 * visible child exactly the icon width and sums the widths, taking the tallest child's height.
 * onLayout then places the children from the row's start padding.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle

/**
 * The plain layout: every action as an icon, side by side from the start, none overflowing.
 */
class RowActionLayoutManager : ActionLayoutManager {

    override var onClick: (ActionModel) -> Unit = {}

    override var onIsEmptyChanged: ((Boolean) -> Unit)? = null

    /**
     * Attaching a row removes any views it already held.
     */
    override var actionViewRow: ActionViewRow? = null
        set(value) {
            field = value
            value?.removeAllViews()
        }

    /**
     * The index of each type's child, valid because children are added in the map's iteration
     * order.
     */
    private val positions = mutableMapOf<ActionType, Int>()

    override fun setActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>) {
        val row = actionViewRow ?: return
        // Earlier children are recycled and positions reset before new views are added.
        onDetached(recycler)
        actions.values.forEachIndexed { index, action ->
            positions[action.type] = index
            row.addView(recycler.getActionView(ActionViewStyle.Icon, action).also { view ->
                view.actionOnClickListener = { onClick(it) }
            })
        }
    }

    override fun updateAction(recycler: ActionViewRecycler, action: ActionModel) {
        // A type missing from the last setActions, or a child that is not an ActionView, makes
        // this a no-op.
        val index = positions[action.type] ?: return
        (actionViewRow?.getChildAt(index) as? ActionView)?.also {
            recycler.reuseView(ActionViewStyle.Icon, action, it)
        }
    }

    override fun getOverflownActions(): List<ActionModel> = emptyList()

    override fun onMeasure(parentView: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        val iconWidth = parentView.styleable.iconStyle.width.toInt()
        var width = 0
        var height = 0
        // Gone children count toward neither width nor height; three visible icons with an icon
        // width of 48 give a width of 144.
        for (i in 0 until parentView.childCount) {
            val child = parentView.getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(
                MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            width += child.measuredWidth
            height = maxOf(height, child.measuredHeight)
        }
        // The returned size includes no padding.
        return Size(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val row = actionViewRow ?: return
        // x starts at paddingStart and advances by each visible child's measured width.
        var x = row.paddingStart
        for (i in 0 until row.childCount) {
            val child = row.getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.layout(x, row.paddingTop, x + child.measuredWidth, row.paddingTop + child.measuredHeight)
            x += child.measuredWidth
        }
    }

    override fun onDetached(recycler: ActionViewRecycler) {
        val row = actionViewRow ?: return
        // Copied first, since getChildAt finds nothing after removeAllViews.
        val children = (0 until row.childCount).map { row.getChildAt(it) }
        row.removeAllViews()
        positions.clear()
        children.forEach { recycler.recycleView(it) }
    }
}
