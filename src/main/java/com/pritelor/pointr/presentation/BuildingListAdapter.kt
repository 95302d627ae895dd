/*
 * Shows buildings in a RecyclerView, one name row each, and reports taps through an optional
 * callback. Rows are diffed by internalIdentifier for identity and by equality for content. The
 * row text color comes from the theme once, when each row view is created.
 */
package com.pritelor.pointr.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.pointr.R
import com.brabevel.core.management.models.Building
import com.selbero.azimov.model.Theme

class BuildingListAdapter : ListAdapter<Building, BuildingListAdapter.BuildingViewHolder>(DiffCallback) {

    /**
     * Read when a row is tapped, so it can be set or changed after rows are bound; while it is
     * null, taps do nothing.
     */
    var onItemClick: ((Building) -> Unit)? = null

    companion object {
        private val DiffCallback = object : DiffUtil.ItemCallback<Building>() {
            override fun areItemsTheSame(oldItem: Building, newItem: Building): Boolean {
                return oldItem.internalIdentifier == newItem.internalIdentifier
            }

            override fun areContentsTheSame(oldItem: Building, newItem: Building): Boolean {
                return oldItem == newItem
            }
        }
    }

    inner class BuildingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvBuildingName: TextView = itemView.requireViewById(R.id.tv_building_name)

        fun bind(building: Building) {
            tvBuildingName.text = building.title
            // Replaced on every bind, so a recycled holder reports the building it now shows.
            itemView.setOnClickListener {
                onItemClick?.invoke(building)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuildingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_building, parent, false)
        val building_name = view.requireViewById<TextView>(R.id.tv_building_name)
        // Colored once per created view; bind never changes the color, so reused holders keep it.
        building_name.setTextColor(Theme.getColor(parent.context, com.selbero.azimov.R.color.row_title_textColor))
        return BuildingViewHolder(view)
    }

    override fun onBindViewHolder(holder: BuildingViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
}
