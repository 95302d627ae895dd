/*
 * Every call reads the items list directly, so group and child counts, ids and rows follow
 * whatever the list holds at that moment. Each row is inflated fresh and convertView is never
 * reused. A child row's view model is built on demand from its group's childPois and the group's
 * locationText. Group rows also write the list's current expanded state back into their item, so
 * code holding the view model sees it.
 */
package com.brabevel.core.map.views.search.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.brabevel.ItemSearchPoiGroupBinding
import com.brabevel.PoiChildItemBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * The search results list: each result is a group row; a POI group row expands into one child
 * row per POI of the group, a single POI has no children. Taps are reported to [listener] as
 * ItemEventListener event types: 0 a result (or a child POI) was tapped, 1 a group asks to be
 * expanded, 2 the collapse control of an expanded group was tapped.
 */
internal class ExpandableSearchListAdapter(
    private val listener: ItemEventListener
) : BaseExpandableListAdapter() {

    /**
     * Every call made by this adapter passes the row's groupPosition and the tapped view, so
     * neither is null when the event comes from here.
     */
    interface ItemEventListener {
        fun onEvent(item: SearchItemViewModel, type: Int, groupPosition: Int?, view: View?)
    }

    /**
     * The caller fills and reorders this list; an item's index in it is its group position and its
     * group id.
     */
    val items: MutableList<SearchItemViewModel> = ArrayList()

    override fun getGroupCount(): Int = items.size

    /**
     * Only PoiGroupViewModel groups have children; a single POI or any other item type reports 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int =
        (items[groupPosition] as? SearchItemViewModel.PoiGroupViewModel)?.childPois?.size ?: 0

    override fun getGroup(groupPosition: Int): SearchItemViewModel = items[groupPosition]

    /**
     * The group must be a PoiGroupViewModel or the cast throws; the list only asks for children of
     * groups that report a count above 0. Each call returns a new PoiViewModel, so two calls never
     * return the same object.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): SearchItemViewModel {
        val group = items[groupPosition] as SearchItemViewModel.PoiGroupViewModel
        return SearchItemViewModel.PoiViewModel(group.childPois[childPosition], group.locationText)
    }

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Example: group 2, child 3 gives 2 * 100000 + 3 = 200003. Ids stay distinct while child
     * positions are below 100000.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
        groupPosition.toLong() * CHILD_ID_FACTOR + childPosition

    /**
     * Ids come from positions, so they change whenever items are inserted, removed or reordered.
     */
    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val binding = ItemSearchPoiGroupBinding.inflate(LayoutInflater.from(parent.context), parent)
        val item = items[groupPosition]
        // Stores the expanded flag on the view model so that other code reading it matches what
        // the list shows.
        item.isExpanded = isExpanded
        val theme = PTRMapWidgetFragment.theme
        val row = binding.searchPoiLayout
        row.poiNameTextView.setTextColor(theme.foregroundColor.v1000)
        row.poiDescriptionTextView.setTextColor(theme.foregroundColor.v600)
        binding.poiGroupLocationsTextView.setTextColor(theme.foregroundColor.v600)

        when (item) {
            is SearchItemViewModel.PoiViewModel -> {
                row.poiNameTextView.text = item.poi?.name ?: ""
                row.poiDescriptionTextView.text = item.locationText ?: ""
                binding.poiGroupLocationsTextView.setViewVisible(false)
                binding.poiGroupExpandIndicator.setViewVisible(false)
                binding.textViewExpandStatus.setViewVisible(false)
                binding.dividerPoiGroup.setViewVisible(false)
                row.root.setOnClickListener { listener.onEvent(item, 0, groupPosition, it) }
            }
            is SearchItemViewModel.PoiGroupViewModel -> {
                row.poiNameTextView.text = item.poiGroup.name
                row.poiDescriptionTextView.text = item.locationText ?: ""
                // The number of child POIs; it is shown only while the group is collapsed.
                binding.poiGroupLocationsTextView.text = item.childPois.size.toString()
                binding.poiGroupLocationsTextView.setViewVisible(!isExpanded)
                // A group with one POI gets no indicator, so the indicator never asks to expand
                // it.
                binding.poiGroupExpandIndicator.setViewVisible(item.childPois.size > 1)
                // The arrow is turned upside down while the group is expanded.
                binding.poiGroupExpandIndicatorImageView.rotation = if (isExpanded) 180f else 0f
                binding.textViewExpandStatus.setViewVisible(isExpanded)
                binding.dividerPoiGroup.setViewVisible(isExpanded)
                row.root.setOnClickListener { listener.onEvent(item, 0, groupPosition, it) }
                binding.poiGroupExpandIndicator.setOnClickListener {
                    // The event type is taken from isExpanded when the row is bound: a collapsed
                    // row sends 1 (expand), an expanded row sends 2 (collapse).
                    listener.onEvent(item, if (isExpanded) 2 else 1, groupPosition, it)
                }
                // This text is visible only while the group is expanded, so it always sends 2.
                binding.textViewExpandStatus.setOnClickListener { listener.onEvent(item, 2, groupPosition, it) }
            }
        }
        return binding.root
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The view is not attached here because the list view adds the row itself.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.poi_child_item, parent, false)
        val binding = PoiChildItemBinding.bind(root)
        // The cast holds because getChild always returns a PoiViewModel.
        val child = getChild(groupPosition, childPosition) as SearchItemViewModel.PoiViewModel
        val theme = PTRMapWidgetFragment.theme
        binding.poiNameTextView.text = child.poi?.name ?: ""
        binding.poiNameTextView.setTextColor(theme.foregroundColor.v1000)
        // A child row shows the POI's description, while a single-POI group row shows its
        // locationText instead.
        binding.poiDescriptionTextView.text = child.poi?.description ?: ""
        binding.poiDescriptionTextView.setTextColor(theme.foregroundColor.v600)
        binding.poiChildExpandIndicator.setViewVisible(false)
        binding.textViewChildExpandStatus.setViewVisible(false)
        // The child view model is reported with type 0 and its parent's groupPosition, not with
        // the group item.
        binding.root.setOnClickListener { listener.onEvent(child, 0, groupPosition, it) }
        return binding.root
    }

    private companion object {
        const val CHILD_ID_FACTOR = 100_000L
    }
}
