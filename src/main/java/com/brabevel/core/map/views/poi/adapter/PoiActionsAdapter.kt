/*
 * Lists PoiDetailButton items as themed cards with a title and an optional icon, and ListAdapter
 * diffs them with PoiItemDiffCallback. Each bind sets the title and then either clears the icon
 * when iconUrl is empty or loads it with Glide at the poi_logo dimensions. When the load ends, the
 * loader gives way to the icon or to a failure image. Taps are passed to listener on a thread from
 * a cached pool, so the listener does not run on the main thread. All view changes are posted to
 * the card's root view so they run on its UI thread.
 */
package com.brabevel.core.map.views.poi.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.PoiActionItemBinding
import com.brabevel.core.R
import com.brabevel.core.map.models.PoiDetailButton
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Adapter class to load the Poi Actions in a list.
 */
class PoiActionsAdapter:
    ListAdapter<PoiDetailButton, PoiActionsAdapter.RichPoiActionsViewHolder>(PoiItemDiffCallback()) {

    /**
     * Callback for card taps; it is invoked from an executor thread, so implementations must move
     * UI work back to the main thread themselves.
     */
    interface PoiActionsAdapterListener {

        fun onButtonSelected(button:PoiDetailButton)

    }

    /**
     * Read at tap time, so it can be set or replaced after items are bound; while it is null, taps
     * do nothing.
     */
    var listener: PoiActionsAdapterListener? = null

    /**
     * One pool is shared by all holders; it creates threads as needed and reuses idle ones, and
     * each tap submits one task.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    inner class RichPoiActionsViewHolder(val binding: PoiActionItemBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(button: PoiDetailButton) {

            // Set on every bind, so a recycled card replaces the previous item's listener and
            // reports the button it now shows.
            binding.root.setOnClickListener {
                executor.submit {
                    listener?.onButtonSelected(button)
                }
            }

            // Posted work runs after the current UI message, so the title and visibility changes
            // land shortly after bind returns.
            binding.root.post {
                binding.title.text = button.name
            }

            // Clearing cancels any Glide request still pending from a previous item in this
            // recycled holder, so an old icon cannot arrive later.
            if (button.iconUrl.isEmpty()) {
                Glide.with(binding.root.context).clear(binding.icon)
                binding.root.post {
                    binding.loader.visibility = View.GONE
                    binding.icon.visibility = View.GONE
                }
            } else {
                // The loader stays visible until one of the request callbacks hides it.
                binding.root.post {
                    binding.loader.visibility = View.VISIBLE
                }

                // The override makes Glide decode to the poi_logo width and height, and
                // centerInside scales the icon down without cropping.
                Glide.with(binding.root.context).load(button.iconUrl).centerInside()
                    .apply(
                        RequestOptions().override(
                            binding.root.resources.getDimensionPixelSize(R.dimen.poi_logo_image_width),
                            binding.root.resources.getDimensionPixelSize(R.dimen.poi_logo_image_height)
                        )
                    )
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Logs the button name and the cause, then shows the failure image in
                            // place of the icon.
                            Plog.e("Poi Button icon could not be loaded for button: ${button.name}")
                            Plog.e("Due to: ${e?.message}")
                            binding.root.post {
                                binding.loader.visibility = View.GONE
                                binding.icon.setImageResource(R.drawable.poi_action_failed_image)
                                binding.icon.visibility = View.VISIBLE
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
                            // Only visibility changes here; Glide itself puts the drawable into
                            // the icon because the callback returns false.
                            binding.root.post {
                                binding.loader.visibility = View.GONE
                                binding.icon.visibility = View.VISIBLE
                            }
                            return false
                        }
                    })
                .into(binding.icon)
            }
        }
    }

    override fun onBindViewHolder(holder: RichPoiActionsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RichPoiActionsViewHolder {
        val viewHolder = RichPoiActionsViewHolder(PoiActionItemBinding.inflate(LayoutInflater.from(parent.context), parent))
        // Theme colours are applied once per created holder, not on each bind.
        viewHolder.binding.card.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
        viewHolder.binding.card.setStrokeColor(PTRMapWidgetFragment.theme.foregroundColor.v100)
        viewHolder.binding.title.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)
        return viewHolder
    }
}
