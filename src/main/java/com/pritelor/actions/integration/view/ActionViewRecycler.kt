package com.pritelor.actions.integration.view

import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.element.EmptyViewDefinition
import java.util.LinkedList

/**
 * Hands out [ActionView]s showing an action in a style, built from the action type's view adapter,
 * and keeps released views for reuse. Shared by the rows of one list.
 */
open class ActionViewRecycler(protected val registry: ActionRegistry) {

    private val pool = LinkedList<ActionView>()

    private var actionRowView: ActionViewRow? = null

    private var styleable: ActionView.Styleable? = null

    fun setActionRowView(row: ActionViewRow) {
        actionRowView = row
    }

    fun setStyleable(styleable: ActionView.Styleable) {
        this.styleable = styleable
    }

    /**
     * A view showing [action] in [style]: a released view when one is kept, else a new one in the
     * context of the row last attached.
     */
    open fun getActionView(style: ActionViewStyle, action: ActionModel): ActionView {
        val view = pool.poll() ?: ActionView(checkNotNull(actionRowView) { "No action row attached" }.context)
        styleable?.also { view.styleable = it }
        return reuseView(style, action, view)
    }

    /**
     * Shows [action] in [style] on [view].
     */
    open fun reuseView(style: ActionViewStyle, action: ActionModel, view: ActionView): ActionView {
        val definition = registry[action.type]
            ?.actionViewAdapter
            ?.createViewDefinition(action, style)
            ?: EmptyViewDefinition(action, style)
        view.setViewDefinition(definition)
        return view
    }

    /**
     * Takes back a view no longer shown; views other than action views are dropped.
     */
    open fun recycleView(view: View) {
        if (view !is ActionView) return
        (view.parent as? ViewGroup)?.removeView(view)
        view.actionOnClickListener = {}
        view.visibility = View.VISIBLE
        pool.add(view)
    }
}
