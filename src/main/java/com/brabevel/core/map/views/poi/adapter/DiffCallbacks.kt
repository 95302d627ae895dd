package com.brabevel.core.map.views.poi.adapter

import androidx.recyclerview.widget.DiffUtil
import com.brabevel.core.map.models.PoiDetailButton

/** POI action buttons are the same item when they do the same action with the same target. */
internal class PoiItemDiffCallback : DiffUtil.ItemCallback<PoiDetailButton>() {
    override fun areItemsTheSame(oldItem: PoiDetailButton, newItem: PoiDetailButton): Boolean =
        oldItem.action == newItem.action && oldItem.intentInformation == newItem.intentInformation

    override fun areContentsTheSame(oldItem: PoiDetailButton, newItem: PoiDetailButton): Boolean = oldItem == newItem
}

/** Plain text items (POI tags): equal text is the same item. */
internal class ItemDiffCallback : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
}

/** Opening-time rows are keyed by their day. */
class PoiOpeningTimeItemDiffCallback : DiffUtil.ItemCallback<PoiOpeningTimesItem>() {
    override fun areItemsTheSame(oldItem: PoiOpeningTimesItem, newItem: PoiOpeningTimesItem): Boolean =
        oldItem.day == newItem.day

    override fun areContentsTheSame(oldItem: PoiOpeningTimesItem, newItem: PoiOpeningTimesItem): Boolean =
        oldItem == newItem
}
