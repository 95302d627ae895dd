package com.brabevel.core.map.views.welcome_dialog

import androidx.recyclerview.widget.DiffUtil
import com.brabevel.core.poi.models.PoiCategory

/**
 * POI categories are the same item when they carry the same original title; they show the same
 * content when title and icon are unchanged too.
 */
class PoiCategoryListDiffCallback : DiffUtil.ItemCallback<PoiCategory>() {
    override fun areItemsTheSame(oldItem: PoiCategory, newItem: PoiCategory): Boolean =
        oldItem.originalTitle == newItem.originalTitle

    override fun areContentsTheSame(oldItem: PoiCategory, newItem: PoiCategory): Boolean =
        oldItem.title == newItem.title && oldItem.iconUrl == newItem.iconUrl
}
