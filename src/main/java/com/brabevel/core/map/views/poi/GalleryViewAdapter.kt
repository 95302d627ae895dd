/*
 * Shows one screen-wide, zoomable image per URL in a RecyclerView, loading each with Glide while a
 * loader and message overlay stand in for it. onCreateViewHolder inflates the gallery layout and
 * colours the error icon and message texts from the widget theme once per holder. onBindViewHolder
 * puts the holder back into a loading state on every bind and then starts the Glide request. The
 * request listener calls updateErrorMessageVisibility, which swaps the overlay to its error
 * content and then either shows it after a failure or hides the whole overlay after a success.
 */
package com.brabevel.core.map.views.poi

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brabevel.ErrorImageBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.views.PTRMapWidgetFragment

internal class GalleryViewAdapter(val context: Context,
                                  var imagesList: ArrayList<String>,
                                  val onClick: ((Int) -> Unit)? = null):
    RecyclerView.Adapter<GalleryViewAdapter.GalleryViewHolder>() {
    /**
     * Screen width in pixels, read once per adapter; each image is laid out this wide, so one item
     * spans the display.
     */
    val width = context.resources.displayMetrics.widthPixels
    override fun getItemCount(): Int {
        return imagesList.size
    }

    /**
     * Always hides the loader and fills in the error icon, title and description; the flag only
     * decides whether their parent overlay shows. On success the error content is still set but
     * stays hidden with its parent, and the next bind resets it.
     */
    fun updateErrorMessageVisibility(viewHolder: ErrorImageBinding, visible: Boolean) {
        viewHolder.ptrLoader.visibility = View.GONE
        viewHolder.errorImage.visibility = View.VISIBLE
        viewHolder.messageTitle.text = context.ptrString(R.string.something_went_wrong_str)
        viewHolder.messageTitle.visibility = View.VISIBLE
        viewHolder.messageDescription.text = context.ptrString(R.string.please_check_your_connection_and_try_again)
        if (visible) viewHolder.messageViewParent.visibility = View.VISIBLE else
            viewHolder.messageViewParent.visibility = View.GONE
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        // The binding is rebuilt from the holder's itemView on each bind rather than kept in the
        // holder.
        val viewHolder = ErrorImageBinding.bind(holder.itemView)
        // The root was inflated without a parent, so its XML layout params were not applied; they
        // are set here so the item fills the RecyclerView.
        viewHolder.root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        viewHolder.image.setDoubleTapToZoom(true)
        viewHolder.image.setZoomable(true)
        viewHolder.image.layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        // The click listener is installed only when onClick was given, and it reports the position
        // captured at bind time.
        onClick?.let {
            viewHolder.image.setClickListener {
                onClick.invoke(position)
            }
        }
        // A recycled holder may still show a previous image or an error, so each bind restores the
        // loading state before the new request: overlay and loader visible, image cleared, loading
        // text set, error icon and title hidden.
        viewHolder.messageViewParent.visibility = View.VISIBLE
        viewHolder.ptrLoader.visibility = View.VISIBLE
        viewHolder.ptrLoader.startInfiniteLoading()
        viewHolder.image.setImageDrawable(null)
        viewHolder.messageDescription.text = context.ptrString(R.string.loading)
        viewHolder.errorImage.visibility = View.GONE
        viewHolder.messageTitle.visibility = View.GONE

        // Both listener callbacks return false, so Glide still handles the drawable or the error
        // on the target after the overlay is updated.
        Glide.with(viewHolder.root.context).load(imagesList[position])
            .addListener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    updateErrorMessageVisibility(viewHolder, true)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    updateErrorMessageVisibility(viewHolder, false)
                    return false
                }
            })
            .into(viewHolder.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val v = ErrorImageBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.gallery_image_view, null, false))
        // Theme colours are applied once per created holder, not on each bind.
        v.errorImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.foregroundColor.v500)
        v.messageTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v500)
        v.messageDescription.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v500)
        return GalleryViewHolder(v.root)
    }

    class GalleryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
