package com.brabevel.core.map.views.search

import android.view.View
import com.brabevel.SearchViewBinding
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.map.views.search.adapters.ExpandableSearchListAdapter
import com.brabevel.core.nativecore.wrappers.Plog

/**
 *  Search Item Event Listener.
 *  Built to handle the logic behind clicking search list items.
 */
internal class SearchItemEventListener(
        private val binding: SearchViewBinding,
        private val fragment: SearchFragment
) : ExpandableSearchListAdapter.ItemEventListener {

    /**
     * Type 0 is an item click, 1 a group expand and 2 a collapse-button click; any other value
     * does nothing.
     */
    override fun onEvent(item: SearchItemViewModel, type: Int, groupPosition: Int?, view: View?) {
        when (type) {
            // on item click type
            0 -> {

                // get the Poi
                val clickedPoi = when (item) {

                    // handle the category header type
                    is SearchItemViewModel.PoiGroupViewModel -> {
                        // An empty group has no first poi to open, so the click is dropped with a
                        // warning instead of throwing on index 0.
                        if (item.childPois.isEmpty()) {
                            Plog.w("No child pois for the Poi Group, we can't perform poi click")
                            return
                        }
                        // A group click opens its first child poi.
                        item.childPois[0]
                    }

                    // handle the single category
                    is SearchItemViewModel.PoiViewModel -> {
                        // retrieve the model
                        item.poi ?: run {
                            // A poi view model without a poi cannot be opened; leave without
                            // notifying the fragment.
                            Plog.w("Poi could not be retrieved from PoiViewModel.")
                            return
                        }
                    }

                    else -> return
                }

                // retrieve the details
                val poiDetailsModel = fragment.ptrMapWidget?.get()?.mapFragment?.mapDataWorker?.getPoiDetails(clickedPoi)
                // Any missing link in the widget, map fragment or data worker chain, or missing
                // details, silently drops the click.
                if (poiDetailsModel != null) {
                    fragment.onPoiClickedFromSearchResults(poiDetailsModel)
                }
            }

            // on group expand type
            1 -> {

                // collapse all poi group except the current one
                val size = fragment.searchAdapter.items.size
                for (i in 0 until size) {
                    // A null position collapses every group, so nothing stays expanded.
                    if (groupPosition == null) {
                        binding.searchRecyclerView.collapseGroup(i)
                    } else if (i != groupPosition) {
                        binding.searchRecyclerView.collapseGroup(i)
                    }
                }

                // expand the current one
                groupPosition?.let {
                    // Expanding runs after the collapse loop so the chosen group is the only one
                    // left open.
                    binding.searchRecyclerView.expandGroup(it)
                }

            }

            // on collapse clicked
            2 -> {
                groupPosition?.let { binding.searchRecyclerView.collapseGroup(it) }
                // Hidden even when the position is null, since the button belongs to the group
                // just closed.
                binding.collapsePoiGroup.setViewVisible(false)
            }
        }

    }

}
