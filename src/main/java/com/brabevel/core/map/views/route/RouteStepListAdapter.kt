/*
 * Builds the rows of the route step list. Each holder is inflated from the step item binding and
 * given its theme colours once, when it is created. The holder's bindItem then fills in the row
 * data when the base adapter binds a position.
 */
package com.brabevel.core.map.views.route

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brabevel.RouteStepItemBinding
import com.brabevel.core.map.viewmodels.route.RouteStepItemViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.BaseRecyclerViewAdapter
import com.brabevel.core.map.views.helper_views.BaseRecyclerViewHolder

internal class RouteStepListAdapter : BaseRecyclerViewAdapter<RouteStepItemViewModel>() {

    override fun createNewViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<RouteStepItemViewModel> {
        // Theme tints are set here rather than on bind, so recycled rows keep them without the
        // work being repeated for each position.
        val vh = RouteStepViewHolder(RouteStepItemBinding.inflate(LayoutInflater.from(parent.context)))
        val theme = PTRMapWidgetFragment.theme
        with(vh.itemBinding) {
            icon.imageTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
            message.setTextColor(theme.foregroundColor.v1000)
            distance.setTextColor(theme.foregroundColor.v1000)
        }
        return vh
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<RouteStepItemViewModel>, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        (viewHolder as RouteStepViewHolder).itemBinding
        // nothing special to do here
    }
}
