/*
 * Lists overflowing actions in a vertical LinearLayout inside a popup dropped below an anchor. Its
 * padding and width come from the row's popup style, and its action views come from and go back to
 * the row's recycler. setActions rebuilds the whole list, keeping one view per action type so that
 * updateAction can redraw a single line in place.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle

/**
 * The popup listing the actions that did not fit in [row], one small action view per line;
 * tapping one runs the row's click handler.
 */
class ActionViewPopupWindow(
    context: Context,
    private val row: ActionViewRow
) : PopupWindow(context) {

    private val container = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // The same padding on all four sides, truncated to Int.
        val padding = row.styleable.popupStyle.padding.toInt()
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Insertion order follows the actions map, so lines keep that order.
     */
    private val views = LinkedHashMap<ActionType, ActionView>()

    init {
        contentView = container
        width = row.styleable.popupStyle.width.toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setDismissListener(listener: () -> Unit) {
        setOnDismissListener { listener() }
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    fun setActions(actions: Map<ActionType, ActionModel>) {
        val recycler = row.recycler
        container.removeAllViews()
        // Old views go back to the recycler before the map is cleared; without a recycler they are
        // simply dropped.
        views.values.forEach { recycler?.recycleView(it) }
        views.clear()
        // With no recycler the popup stays empty.
        if (recycler == null) return
        actions.forEach { (type, action) ->
            val view = recycler.getActionView(ActionViewStyle.Small, action)
            // Reads the row's handler at tap time, so a handler set later still applies; a null
            // handler ignores the tap.
            view.actionOnClickListener = { row.actionOnClick?.invoke(it) }
            views[type] = view
            container.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun updateAction(action: ActionModel) {
        // An action whose type is not listed is ignored.
        val view = views[action.type] ?: return
        row.recycler?.reuseView(ActionViewStyle.Small, action, view)
    }
}
