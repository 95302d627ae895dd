/*
 * Shows a POI's opening hours as rows of a day and its hours. The ListAdapter diffs submitted
 * lists with PoiOpeningTimeItemDiffCallback. onCreateViewHolder inflates a row and colours both
 * text views once per holder. bind posts the per-item text, alignment and minimum width to the
 * row's view.
 */
package com.brabevel.core.map.views.poi.adapter

import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.views.PTRMapWidgetFragment.Companion.theme
import com.brabevel.core.util.Utils

class PoiOpeningTimesAdapter : ListAdapter<PoiOpeningTimesItem, PoiOpeningTimesAdapter.PoiOpeningTimesViewHolder>(
    PoiOpeningTimeItemDiffCallback()
) {

    override fun onBindViewHolder(holder: PoiOpeningTimesViewHolder, position: Int) {
        getItem(position).let { currentItem ->
            holder.bind(currentItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiOpeningTimesAdapter.PoiOpeningTimesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poi_opening_times_item, parent, false)
        return PoiOpeningTimesViewHolder(
            view
        ).apply {
            // The colours come from the theme, not the item, so they are set once here and not on
            // each bind.
            view.findViewById<TextView>(R.id.poiOpeningTimesValueText)?.setTextColor(theme.foregroundColor.v800)
            view.findViewById<TextView>(R.id.poiOpeningTimeDayText)?.setTextColor(theme.foregroundColor.v800)
        }
    }

    inner class PoiOpeningTimesViewHolder(
        val view: View,
    ): RecyclerView.ViewHolder(view) {

        fun bind(poiOpeningTimesItem: PoiOpeningTimesItem) {
            // The !! makes a row layout without these ids throw here.
            val poiOpeningTimesDayTextView = view.findViewById<TextView>(R.id.poiOpeningTimeDayText)!!
            val poiOpeningTimesValueTextView = view.findViewById<TextView>(R.id.poiOpeningTimesValueText)!!
            view.post {
                when {
                    // A value equal to the localized closed text is centred, and every other value
                    // is end-aligned.
                    poiOpeningTimesItem.openingTimesInformation == view.context.ptrString(R.string.poi_closed_text) ->
                        poiOpeningTimesValueTextView.gravity = Gravity.CENTER_HORIZONTAL.or(Gravity.CENTER_VERTICAL)

                    else -> poiOpeningTimesValueTextView.gravity = Gravity.END
                }

                // 12-hour clock settings give the hours column a 120dp minimum width, while
                // 24-hour settings give it 90dp.
                if (!DateFormat.is24HourFormat(view.context)) {
                    poiOpeningTimesValueTextView.minWidth = Utils.dpToPx(120)
                } else {
                    poiOpeningTimesValueTextView.minWidth = Utils.dpToPx(90)
                }

                poiOpeningTimesDayTextView.text = poiOpeningTimesItem.day
                poiOpeningTimesValueTextView.text = poiOpeningTimesItem.openingTimesInformation
            }
        }
    }
}
