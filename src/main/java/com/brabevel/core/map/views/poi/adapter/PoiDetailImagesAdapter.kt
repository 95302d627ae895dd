/*
 * Shows POI photos as cards in a RecyclerView, sized either as a single image or as one of several
 * in a row. The mode set by setSingleImageView doubles as the view type (1 for single, 0 for
 * several), and onCreateViewHolder passes it to each ImageViewHolder, which fixes its scale factor
 * at construction. bind works out the card width from the screen width, poi_image_width and that
 * scale, shows the loader and starts a Glide load. Both Glide callbacks hide the loader and set
 * either the loaded drawable or poi_failed_image. Taps report the position captured at bind time.
 */
package com.brabevel.core.map.views.poi.adapter

import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.PoiImageItemBinding
import com.brabevel.core.R
import com.brabevel.core.map.views.helper_views.PTRLoader

/**
 * Adapter class to load the paging photo set in a list.
 */
internal class PoiDetailImagesAdapter(private val imageUrls: List<String>, val onClick: (Int) -> Unit):
    RecyclerView.Adapter<PoiDetailImagesAdapter.ImageViewHolder>() {

    override fun getItemCount(): Int = imageUrls.size

    /**
     * Starts false, so the several-image layout is used until the mode is set.
     */
    private var singleImageView: Boolean = false

    /**
     * Rebinds everything; the mode is also the view type, so holders built for the other mode
     * are not reused and new holders pick up the mode.
     */
    fun setSingleImageView(isSingleImageView: Boolean) {
        singleImageView = isSingleImageView
        notifyDataSetChanged()
    }

    /**
     * Every position returns the same view type, since the mode applies to the whole list.
     */
    override fun getItemViewType(position: Int): Int = if (singleImageView) 1 else 0


    class ImageViewHolder(binding: PoiImageItemBinding, private val singleImage: Boolean):
        RecyclerView.ViewHolder(binding.root) {

        private val imageContainer: CardView = binding.poiImageContainer
        private val imageView: ImageView = binding.poiImageView
        private val loaderView: PTRLoader = binding.poiImageLoaderView
        private val displayMetrics: DisplayMetrics = imageView.context.resources.displayMetrics
        private val screenWidth: Int = displayMetrics.widthPixels
        private val imageWidth: Int = imageView.context.resources.getDimension(R.dimen.poi_image_width).toInt()
        /**
         * Caps the card at the full screen width in single mode, or at 85% of it when several
         * images share the row.
         */
        private val imageScale: Float = if (singleImage) 1.0f else 0.85f

        fun bind(imageUrl: String) {
            // 36dp converted to pixels, where the +0.5 makes the later toInt round to nearest; at
            // density 3.0 this is 108.5, which becomes 108 px.
            val thirtySixDp = 36 * displayMetrics.density + 0.5f
            // For a 1080 px screen the several-image cap is 918 px. If poi_image_width were 1000
            // px, the width would be 918 in several mode or 1080 in single mode. Otherwise single
            // mode gives 1080 - 108 = 972 at density 3, and several mode keeps poi_image_width.
            val desiredWidth: Int = if (imageWidth > screenWidth * imageScale) { //Default width is wider than the scaled screen width
                (screenWidth * imageScale).toInt() //Detail image takes the scaled screen width
            } else {
                if (singleImage) { //Only one image is shown
                    screenWidth - thirtySixDp.toInt() //Detail image takes the screen width minus a 36dp margin
                } else { //Several images are shown
                    imageView.context.resources.getDimension(R.dimen.poi_image_width).toInt() // Default image width should be used.
                }
            }
            // The width and the loader are changed in a posted task, so they apply on the UI
            // thread shortly after bind returns.
            loaderView.post {
                loaderView.visibility = View.VISIBLE
                imageContainer.layoutParams.width = desiredWidth
            }
            // Glide always decodes to poi_image_width by poi_image_height whatever desiredWidth
            // is, and centerInside keeps the aspect ratio without cropping.
            Glide.with(imageContainer.context).load(imageUrl).centerInside()
                .apply(RequestOptions().override(imageContainer.context.resources.getDimensionPixelSize(R.dimen.poi_image_width), imageContainer.context.resources.getDimensionPixelSize(R.dimen.poi_image_height)))
                .listener(object: RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // This posted task runs after Glide's own failure handling, since the callback
                    // returns false, so the failure image is what stays in the view.
                    loaderView.post {
                        loaderView.visibility = View.GONE
                        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.poi_failed_image))
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Sets the drawable again in a posted task on the UI thread, after Glide has
                    // already delivered it to the target.
                    loaderView.post {
                        loaderView.visibility = View.GONE
                        imageView.setImageDrawable(resource)
                    }
                    return false
                }
            }).into(imageView)
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(imageUrls[position])
        // Replaced on each bind, so a recycled holder reports its current position.
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // Converts the view type back into the single-image flag for the new holder.
        return ImageViewHolder(PoiImageItemBinding.inflate(LayoutInflater.from(parent.context), parent), viewType == 1)
    }
}
