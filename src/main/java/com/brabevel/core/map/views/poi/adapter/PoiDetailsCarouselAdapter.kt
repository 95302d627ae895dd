/*
 * Feeds a RecyclerView carousel of point-of-interest cards from a fixed list of PoiDetailsModel.
 * onCreateViewHolder inflates each card's binding and stores the parent's context in the adapter,
 * and the view holders later use that context for Glide logo loads. bind applies theme colours and
 * the selected or unselected styling and click wiring right away. It then posts the index, text,
 * building/level line, logo loading and tag list to the card's root view. Button taps reach the
 * adapter's listener field only while a card is selected.
 */
package com.brabevel.core.map.views.poi.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.PoiCarouselItemBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.views.PTRMapWidgetFragment.Companion.theme
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.google.android.flexbox.FlexboxLayoutManager
import org.maplibre.android.gestures.Utils
import java.text.NumberFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PoiDetailsCarouselAdapter(private val poiDetailsItems: List<PoiDetailsModel>) :
    RecyclerView.Adapter<PoiDetailsCarouselAdapter.PoiDetailsViewHolder>() {

    var listener: PoiDetailsCarouselItemsListener? = null

    /**
     * Set from the parent in every onCreateViewHolder call, so it is null until the first holder
     * exists; while it is null, bind skips the logo load.
     */
    var context: Context? = null

    internal val listenerNotifierThread: ExecutorService = Executors.newCachedThreadPool()

    override fun getItemCount() = poiDetailsItems.size

    override fun onBindViewHolder(holder: PoiDetailsViewHolder, position: Int) {
        // The position is passed on so the card can show a 1-based index.
        holder.bind(poiDetailsItems[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiDetailsViewHolder {
        context = parent.context

        val binding =
            PoiCarouselItemBinding.inflate(LayoutInflater.from(parent.context), parent)

        return PoiDetailsViewHolder(binding)
    }

    //region ViewHolder

    inner class PoiDetailsViewHolder(val binding: PoiCarouselItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, for styling and localized labels that do not depend on the item;
         * bind sets the button tint again on every bind.
         */
        init {
            binding.takeMeThereButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)

            binding.detailText.text = binding.root.context.ptrString(R.string.details)
            binding.takeMeThereText.text = binding.root.context.ptrString(R.string.take_me_there)
        }

        fun bind(poiDetailModel: PoiDetailsModel, position: Int) {
            val tagsAdapter = PoiDetailTagsAdapter()

            val poi = poiDetailModel.poi

            val poiLogo = poi.logo
            val tags = poi.tags
            val title = poi.name
            val description = poi.description

            val poiBuilding = poi.location.building
            // Any null along building, site or buildings yields 0, so a POI without building data
            // never shows a building title.
            val numberOfBuildings = poiBuilding?.site?.buildings?.size ?: 0

            // The building title is only shown when the site has several buildings: 3 buildings
            // give the title, 1 gives "". The !! holds because the count is 0 whenever poiBuilding
            // is null.
            val buildingTitle = if (numberOfBuildings > 1)
                poiBuilding!!.title
            else ""

            val level = poi.level
            val levelTitle = level?.title

            // Position 0 is displayed as 1, position 4 as 5.
            val poiIndex = position.plus(1)

            binding.itemCard.strokeColor = theme.themeColor.baseColor
            binding.itemCard.setCardBackgroundColor(theme.backgroundColor.v1000)

            binding.itemImage.setBackgroundColor(theme.backgroundColor.v1000)

            binding.detailButton.strokeColor = theme.themeColor.v200
            binding.detailButton.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            binding.detailText.setTextColor(theme.themeColor.baseColor)

            binding.takeMeThereButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
            binding.takeMeThereText.setTextColor(theme.foregroundColor.v100)

            // Selected cards get a tinted index badge, a 1dp border and live buttons. Unselected
            // cards get a bordered badge, no card border and no button listeners.
            if (poiDetailModel.isSelected) {
                binding.indexView.setTextColor(theme.foregroundColor.v100)
                binding.indexView.background = binding.root.context?.getDrawableWithTintColor(
                    drawableResId = R.drawable.index_drawable,
                    tintColor = theme.themeColor.baseColor,
                )

                // Card border
                binding.itemCard.strokeWidth = Utils.dpToPx(1f).toInt()

                // Set listeners
                binding.detailButton.setOnClickListener {
                    listener?.onPoiDetailsClicked(poiDetailModel)
                }

                binding.takeMeThereButton.setOnClickListener {
                    listener?.onTakeMeThereClicked(poiDetailModel)
                }
            } else {
                binding.indexView.setTextColor(theme.foregroundColor.v600)
                binding.indexView.background = ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.index_border_drawable,
                )

                binding.itemCard.strokeWidth = 0

                // Holders are recycled, so without this a listener set while a previous item was
                // selected would stay attached to this card.
                binding.detailButton.setOnClickListener(null)

                binding.takeMeThereButton.setOnClickListener(null)
            }

            // This block runs later from the root view's message queue. Blocks run in the order
            // they were posted, so a rebind's block runs after any earlier one for the same
            // holder.
            binding.root.post {
                binding.itemLoader.visibility = if (poiDetailModel.isCalculatingRoute) View.VISIBLE else View.GONE

                // Setup index
                val itemIndex = poiIndex.let { index ->
                    binding.root.context?.resources?.configuration?.locales?.get(0)?.let { locale ->
                        NumberFormat.getNumberInstance(locale).format(index)
                    } ?: index.toString()
                }

                // The number is formatted with the first configured locale's NumberFormat, falling
                // back to plain toString when no context or locale is available.
                binding.indexView.text = itemIndex

                // Setup title
                binding.itemTitle.apply {
                    setTextColor(theme.foregroundColor.v900)
                    text = title
                }

                // Setup description
                binding.itemDescText.apply {
                    setTextColor(theme.foregroundColor.v800)
                    text = description
                }

                // Setup Level/Building
                val buildingLevelString = if (buildingTitle.isEmpty()) {
                    levelTitle
                } else if (levelTitle == null) {
                    buildingTitle
                } else {
                    "$levelTitle / $buildingTitle"
                }

                // With no building title this shows the level title alone, which may be null. With
                // no level it shows the building title. With both it shows, for example, "L2 /
                // North".
                binding.levelText.apply {
                    setTextColor(theme.foregroundColor.v300)
                    text = buildingLevelString
                }

                // Logo Image
                if (poiLogo.isNullOrEmpty()) {
                    // With no logo URL the whole image area is hidden.
                    binding.imageCard.visibility = View.GONE
                    binding.itemImage.visibility = View.GONE
                    binding.imageLoader.visibility = View.GONE
                } else {
                    // The card and loader show while the image stays hidden until Glide reports
                    // success or failure.
                    binding.imageCard.visibility = View.VISIBLE
                    binding.itemImage.visibility = View.GONE
                    binding.imageLoader.visibility = View.VISIBLE

                    // Glide is tied to the adapter's stored context. The image is scaled with
                    // centerInside into the width and height from the carousel image dimensions.
                    context?.let { capturedContext ->
                        Glide
                            .with(capturedContext)
                            .load(poiLogo)
                            .centerInside()
                            .apply(
                                RequestOptions().override(
                                    capturedContext.resources.getDimensionPixelSize(R.dimen.poi_carousel_image_width),
                                    capturedContext.resources.getDimensionPixelSize(R.dimen.poi_carousel_image_height),
                                )
                            )
                            .listener(object : RequestListener<Drawable?> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    Plog.e("Could not load logo for poi: ${poi.name}")
                                    Plog.e("Due to: $e")

                                    // A failed load hides the loader and shows the fallback
                                    // drawable in place of the logo.
                                    binding.root.post {
                                        binding.imageLoader.visibility = View.GONE
                                        binding.itemImage.setImageResource(R.drawable.poi_failed_image)
                                        binding.itemImage.visibility = View.VISIBLE
                                    }

                                    // Returning false lets Glide go on with its normal failure
                                    // handling for the target.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    binding.root.post {
                                        binding.imageLoader.visibility = View.GONE
                                        binding.itemImage.visibility = View.VISIBLE
                                    }

                                    // Returning false lets Glide place the drawable into itemImage
                                    // itself.
                                    return false
                                }
                            })
                            .into(binding.itemImage)
                    }
                }

                // Duration
                binding.durationText.visibility = View.GONE

                // A new FlexboxLayoutManager and a new tags adapter are attached on every bind, so
                // tags from a recycled item are replaced, not merged.
                binding.apply {
                    // Row direction, wrapping lines
                    val layoutManager = FlexboxLayoutManager(
                        context,
                        0,
                        1,
                    )
                    // Tags are limited to two wrapped rows.
                    layoutManager.maxLine = 2

                    tagRecyclerView.layoutManager = layoutManager
                    tagRecyclerView.adapter = tagsAdapter

                    tagsAdapter.submitList(
                        tags
                    )
                }


            }
        }

    }
    //endregion

    interface PoiDetailsCarouselItemsListener {
        fun onPoiCardClicked(poiDetailModel: PoiDetailsModel, position: Int)
        /**
         * Called only from the details button of a selected card.
         */
        fun onPoiDetailsClicked(poiDetailModel: PoiDetailsModel)
        /**
         * Called only from the take-me-there button of a selected card.
         */
        fun onTakeMeThereClicked(poiDetailModel: PoiDetailsModel)
    }
}
