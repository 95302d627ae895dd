package com.brabevel.core.map.views.search.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brabevel.ItemCategoryBinding
import com.brabevel.core.R
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.setRoundedBackground
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.PoiCategory

/**
 * Shows each category as a themed icon and title; a tap passes the category to the listener.
 */
internal class CategoriesListAdapter(
        private val categoriesList: List<PoiCategory>,
        val listener: (PoiCategory) -> Unit
) : RecyclerView.Adapter<CategoriesListAdapter.CategoriesListViewHolder>() {

    // the category icon frame configuration
    private val symbolFrame: Int = getUserInterfaceConfiguration()?.categorySymbolFrame ?: 1
    // the category icon theme configuration
    private val symbolThemeEnabled: Boolean = getUserInterfaceConfiguration()?.isCategorySymbolThemeEnabled ?: true


    /**
     * Fixed at construction; the list is never replaced here.
     */
    override fun getItemCount(): Int = categoriesList.size

    override fun onBindViewHolder(categoriesListViewHolder: CategoriesListViewHolder, position: Int) {
        val category = categoriesList[position]
        categoriesListViewHolder.itemCategoryBinding.categoryTitle.text = category.title
        // Icons load at a fixed square size; the fallback drawable shows while loading and on
        // error.
        Glide.with(categoriesListViewHolder.itemCategoryBinding.root.context)
                .load(category.iconUrl)
                .apply(RequestOptions().override(categoriesListViewHolder.itemCategoryBinding.root.resources.getDimensionPixelSize(R.dimen.cateory_image_dimen), categoriesListViewHolder.itemCategoryBinding.root.resources.getDimensionPixelSize(R.dimen.cateory_image_dimen)))
                .centerInside()
                .placeholder(R.drawable.category_fallback)
                .error(R.drawable.category_fallback)
                .into(categoriesListViewHolder.itemCategoryBinding.categoryImage)
        // Set on every bind so a recycled row reports its current category, not the previous one.
        categoriesListViewHolder.itemCategoryBinding.root.setOnClickListener { listener(category) }
    }

    /**
     * The second parameter is a view type, not a position; it is unused.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): CategoriesListViewHolder {
        // Inflated without a parent, so the row's layout params from the XML root are not applied.
        val itemCategoryBinding = ItemCategoryBinding.inflate(LayoutInflater.from(viewGroup.context))

        // set an image tint if the configuration is set to default
        if (symbolThemeEnabled) itemCategoryBinding.categoryImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.foregroundColor.v500)

        // initialize the symbol default icon padding and radius
        var m = Pair(0F, 0F)

        // set the icon padding and radius according to the configuration
        when (symbolFrame) {
            // Frame 1 gives padding 24 and radius 1, frame 2 padding 16 and frame 3 padding 0; any
            // other value, including 0, keeps both at 0.
            1 -> m = Pair(24F, 1F)
            2 -> m = Pair(16F, 1F)
            3 -> m = Pair(0F, 1F)
        }

        val iconPadding = m.first
        val iconRadius = m.second

        // if the frame configuration is 0, then remove the padding so the category icon will fill the entire background
        if (symbolFrame == 0) {
            // Frame 0 also clears the view's own padding, since the background padding alone stays
            // 0.
            itemCategoryBinding.categoryImage.setPadding(0, 0, 0, 0)
        }

        // set the image view custom background with the provided configurations
        itemCategoryBinding.categoryImage.setRoundedBackground(
                PTRMapWidgetFragment.theme.backgroundColor.v1000,
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                iconPadding,
                iconRadius
        )

        // apply a custom foreground color tint to the title TextView according to the theme
        itemCategoryBinding.categoryTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)

        // Styling happens here, once per holder, so theme or configuration changes reach only rows
        // created later.
        return CategoriesListViewHolder(itemCategoryBinding)
    }

    class CategoriesListViewHolder(val itemCategoryBinding: ItemCategoryBinding) : RecyclerView.ViewHolder(itemCategoryBinding.root)

    companion object {

        /**
         *  Get the User Interface Configuration. Returns null if any part of the chain is missing.
         */
        private fun getUserInterfaceConfiguration(): UserInterfaceConfiguration? {
            // When the config is missing, the frame falls back to 1 and theme tinting to enabled.
            return Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
        }
    }
}
