package com.brabevel.core.map.views.search

import android.widget.AbsListView
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.poi.models.Poi

/**
 *  Overlay Collapse Scroll Listener.
 *  Built to detect the end of a category list and set the poi collapse button visibility.
 */
internal class OverlayCollapseScrollListener(
        private val fragment: SearchFragment
) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // on scroll started
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // Starting a drag drops search focus and hides the keyboard so the list is not covered
            // while scrolling.
            fragment.searchBinding?.searchViewEt?.clearFocus()
            fragment.hideKeyboard()
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // An empty list or no visible rows leaves the button as it is.
        if (totalItemCount == 0 || visibleItemCount == 0) return

        // retrieve the expanded index
        val expanded = fragment.searchAdapter.items.indexOfFirst { it.isExpanded }

        // The expanded check sets a starting visibility; the loop below can override it row by
        // row.
        fragment.searchBinding?.let { binding ->

            // set the collapse button visibility
            if (expanded == -1) binding.collapsePoiGroup.setViewVisible(false)
            else binding.collapsePoiGroup.setViewVisible(true)

            // iterate through every visible item
            for (i in 0 until visibleItemCount) {
                // The loop covers only the visible rows; the final visible row's result wins.
                val item = binding.searchRecyclerView.getItemAtPosition(firstVisibleItem + i)

                // the collapse button will be visible for every poi in the currently visible group
                if (item is Poi) binding.collapsePoiGroup.setViewVisible(true)
                else binding.collapsePoiGroup.setViewVisible(false)

                // if the item is an expanded poi group then the collapse button will be visible
                if (item is SearchItemViewModel.PoiGroupViewModel && item.isExpanded) binding.collapsePoiGroup.setViewVisible(true)
            }

            // make the collapse button gone when it has reached the end of the recycler view
            if (!binding.searchRecyclerView.canScrollVertically(1)) {
                // At the bottom the button is hidden whatever the loop decided, so it does not
                // cover the last rows.
                binding.collapsePoiGroup.setViewVisible(false)
            }

        }

    }
}
