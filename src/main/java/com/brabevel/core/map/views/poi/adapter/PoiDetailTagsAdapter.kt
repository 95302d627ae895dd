/*
 * Lists tag strings as themed cards, and ListAdapter diffs them with ItemDiffCallback.
 * onCreateViewHolder inflates poi_detail_tag_layout and applies theme colours once per holder,
 * while bind only posts the tag text to the view's UI queue.
 */
package com.brabevel.core.map.views.poi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.brabevel.core.R
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * Adapter class to load the POI tags in a list.
 */
internal class PoiDetailTagsAdapter : ListAdapter<String, PoiDetailTagsAdapter.PoiDetailViewHolder>(ItemDiffCallback()) {

    internal class PoiDetailViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(tag: String) {
            view.post {
                // The view is looked up on every bind, and the !! throws if the layout has no
                // poiDetailTagTextView.
                view.findViewById<TextView>(R.id.poiDetailTagTextView)!!.text = tag
            }
        }
    }

    override fun onBindViewHolder(holder: PoiDetailViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiDetailViewHolder {
        // The view is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        val holder = PoiDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.poi_detail_tag_layout, parent, false))
        holder.view.findViewById<TextView>(R.id.poiDetailTagTextView)!!.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v700)
        holder.view.findViewById<CardView>(R.id.poiDetailTagLayout)!!.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
        return holder
    }
}
