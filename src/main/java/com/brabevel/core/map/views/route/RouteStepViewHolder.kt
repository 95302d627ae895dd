/*
 * Fills one route step row from its view model: icon, message and distance text, plus an indicator
 * shown or hidden by the second value of distancePair.
 */
package com.brabevel.core.map.views.route

import android.view.View
import com.brabevel.RouteStepItemBinding
import com.brabevel.core.map.viewmodels.route.RouteStepItemViewModel
import com.brabevel.core.map.views.helper_views.BaseRecyclerViewHolder

internal class RouteStepViewHolder(val itemBinding: RouteStepItemBinding)
    :BaseRecyclerViewHolder<RouteStepItemViewModel>(itemBinding.root){

    override fun bindItem(item: RouteStepItemViewModel) {
        super.bindItem(item)
        with(itemBinding){
            icon.setImageResource(item.iconRes)
            message.text = item.message
            distance.text = item.distancePair.first
            // INVISIBLE rather than GONE keeps the indicator's space, so rows without it stay
            // aligned.
            if (item.distancePair.second)
                indicator.visibility = View.VISIBLE
            else indicator.visibility = View.INVISIBLE
        }
    }
}
