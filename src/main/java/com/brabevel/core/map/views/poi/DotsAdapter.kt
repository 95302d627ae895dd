/*
 * Draws a row of dot indicators, one per count, in the theme's foreground color. The dot at
 * selectedPos uses the selected drawable, tinted about half transparent. Every other dot uses the
 * unselected drawable, tinted almost fully transparent. setSelectedPosition moves the highlight
 * and rebinds every item.
 */
package com.brabevel.core.map.views.poi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.ImageOnlyBinding
import com.brabevel.core.R
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.extensions.getDrawableWithTintColor

class DotsAdapter(val context: Context, val count: Int) :
    RecyclerView.Adapter<DotsAdapter.DotsViewHolder>() {

    var selectedPos = 0

    val width = context.resources.displayMetrics.widthPixels

    class DotsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return count
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPos = selectedPosition
        // Rebinds every item instead of only the old and new positions, so the previously selected
        // dot is redrawn as unselected.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DotsViewHolder, position: Int) {
        // Binds the item view on each bind instead of keeping the binding in the holder.
        val binding = ImageOnlyBinding.bind(holder.itemView)
        // Alpha 128 of 255 is about 50% opacity for the selected dot; the other branch uses 13,
        // about 5%.
        if (position == selectedPos) {
            binding.image.setImageDrawable(
                context.getDrawableWithTintColor(
                    R.drawable.selected_dot,
                    ColorUtils.setAlphaComponent(
                        PTRMapWidgetFragment.theme.foregroundColor.v900,
                        128
                    )
                )
            )
        } else {
            binding.image.setImageDrawable(
                context.getDrawableWithTintColor(
                    R.drawable.unselected_dot,
                    ColorUtils.setAlphaComponent(
                        PTRMapWidgetFragment.theme.foregroundColor.v900,
                        13
                    )
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotsViewHolder {
        // Inflated without a parent, so the layout_ attributes on the item's root are not applied
        // at inflation.
        val binding = ImageOnlyBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.dots_image_view, null, false)
        )
        return DotsViewHolder(binding.rootLayout)
    }
}
