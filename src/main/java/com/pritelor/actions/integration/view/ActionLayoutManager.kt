package com.pritelor.actions.integration.view

import android.util.Size
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

/**
 * Decides which action views an [ActionViewRow] holds, how they are measured and laid out, and
 * which actions overflow into the popup.
 */
interface ActionLayoutManager {

    var onClick: (ActionModel) -> Unit

    var onIsEmptyChanged: ((Boolean) -> Unit)?

    var actionViewRow: ActionViewRow?

    fun setActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>)

    fun updateAction(recycler: ActionViewRecycler, action: ActionModel)

    fun getOverflownActions(): List<ActionModel>

    fun onMeasure(parentView: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size

    fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)

    fun onDetached(recycler: ActionViewRecycler)
}
