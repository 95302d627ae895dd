/*
 * Binds one POI category to a row, setting its title, a theme text colour, and an icon that Glide
 * loads from the category's URL.
 */
package com.brabevel.core.map.views.welcome_dialog

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brabevel.ItemCategoryHorizontalBinding
import com.brabevel.core.R
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.PoiCategory

class PoiCategoryViewHolder(itemCategoryHorizontalBinding: ItemCategoryHorizontalBinding) : RecyclerView.ViewHolder(itemCategoryHorizontalBinding.root) {
    private val binding = itemCategoryHorizontalBinding

    /**
     * For a null item or URL, the title is cleared and Glide treats the null model as a failure,
     * so `category_fallback` is shown. The same drawable appears while loading and on error.
     */
    fun bind(item: PoiCategory?) {
        binding.categoryTitle.text = item?.title
        binding.categoryTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)
        Glide.with(binding.root.context)
            .load(item?.iconUrl)
            .placeholder(R.drawable.category_fallback)
            .error(R.drawable.category_fallback)
            .into(binding.categoryImage)
    }
}
