/*
 * Shows POI categories in the welcome dialog through a RecyclerView ListAdapter, using
 * `PoiCategoryListDiffCallback` to diff list updates. The symbol frame style and icon tinting come
 * from the global UI configuration, read once when the adapter is created. `onCreateViewHolder`
 * styles each new item view with these settings, and `PoiCategoryViewHolder` fills in the title
 * and icon on bind.
 */
package com.brabevel.core.map.views.welcome_dialog

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.brabevel.ItemCategoryHorizontalBinding
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.setRoundedBackground
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.PoiCategory

class CategoryAdapter : ListAdapter<PoiCategory, PoiCategoryViewHolder>(PoiCategoryListDiffCallback()) {

    companion object {
        /**
         * Returns null if the SDK instance or any configuration level in the chain is missing.
         */
        private fun findUiConfiguration() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
    }

    /**
     * If no configuration is available, the frame defaults to style 1 and symbol tinting is on.
     */
    private val symbolFrame = findUiConfiguration()?.categorySymbolFrame ?: 1
    private val categorySymbolThemeEnabled = findUiConfiguration()?.isCategorySymbolThemeEnabled ?: true

    override fun onBindViewHolder(holder: PoiCategoryViewHolder, position: Int) {
        holder.bind((getItem(position)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiCategoryViewHolder {
        val binding: ItemCategoryHorizontalBinding =
            ItemCategoryHorizontalBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
            )

        //region SymbolFrame
        val (symbolPadding, lineWidth) =
            when (symbolFrame) {
                // Frame 1 gives 24 padding with a 1-wide border, 2 gives 16 with a border, and 3
                // gives a border with no padding. Any other value, 0 included, gives neither
                // padding nor border.
                1 -> 24f to 1f
                2 -> 16f to 1f
                3 -> 0f to 1f
                else -> 0f to 0f
            }

        // Only frame 0 also clears the image view's own padding. An unknown value such as 5 gets
        // 0f/0f but keeps the padding from the layout.
        if (symbolFrame == 0) {
            binding.categoryImage.setPadding(0, 0, 0, 0)
        }

        // The rounded background uses the theme's v1000 as fill and v900 as border colour.
        with(PTRMapWidgetFragment.theme) {
            binding.categoryImage.setRoundedBackground(
                backgroundColor.v1000,
                backgroundColor.v900,
                symbolPadding,
                lineWidth
            )
        }
        //endregion

        if (categorySymbolThemeEnabled) {
            // When enabled, the v500 tint applies to every category icon, so loaded images take on
            // a single theme colour.
            binding.categoryImage.imageTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v500)
        }

        return PoiCategoryViewHolder(itemCategoryHorizontalBinding = binding)
    }
}
