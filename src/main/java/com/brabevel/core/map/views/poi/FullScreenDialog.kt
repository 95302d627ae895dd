/*
 * Shows a full-screen image gallery: a large carousel that pages through images and a small strip
 * of dots that follows it. While the large carousel scrolls, the strip scrolls by a ninth of the
 * distance. When the large carousel stops, the strip snaps to the first visible page and
 * highlights it. isScrollStateChangedByClick turns off that proportional following until the next
 * idle state. Tapping an image toggles the close button and the dot strip, and the starting
 * position is applied after the views are laid out.
 */
package com.brabevel.core.map.views.poi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.GalleryDialogBinding
import com.brabevel.core.R
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.CenterDecoration
import com.brabevel.core.util.CenterSnapHelper

class FullScreenDialog(
    context: Context,
    val position: Int,
    private val imagesList: ArrayList<String>
) : Dialog(context, R.style.full_screen_dialog) {
    private lateinit var binding: GalleryDialogBinding
    /**
     * While true, onScrolled does not move the dot strip; each idle scroll state resets it to
     * false.
     */
    var isScrollStateChangedByClick: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GalleryDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Clears only the blur-behind bit and keeps every other window flag.
            attributes?.flags = window?.attributes?.flags?.and(WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()) ?: 0
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Lets the content draw behind the system bars so the gallery fills the whole screen.
            WindowCompat.setDecorFitsSystemWindows(this, false)

        }
        setupGallery()
    }

    private fun setupGallery() {
        // Alpha 230 of 255 is about 90% opacity for the backdrop; the dot container below uses
        // 153, about 60%.
        binding.background.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                230
            )
        )

        binding.dotsContainer.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                153
            )
        )

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.carouselLarge.layoutManager = layoutManager

        val smallLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.carouselSmall.layoutManager = smallLayoutManager

        val snap = PagerSnapHelper()
        // Makes the large carousel settle on one item per fling, which the idle handler below
        // relies on when it reads the current page.
        snap.attachToRecyclerView(binding.carouselLarge)

        val smallSnap = CenterSnapHelper()
        smallSnap.attachToRecyclerView(binding.carouselSmall)
        binding.carouselSmall.addItemDecoration(CenterDecoration(0))

        // Each image tap calls toggleControls.
        binding.carouselLarge.adapter = GalleryViewAdapter(context, imagesList, this::toggleControls)

        val adapter = DotsAdapter(context, imagesList.size)
        binding.carouselSmall.adapter = adapter

        // A single image needs no page indicator, and toggleControls then leaves the container
        // hidden.
        if (imagesList.size == 1) {
            // if we only have one image, then hide the dots container at bottom
            binding.dotsContainer.isVisible = false
        }

        binding.carouselLarge.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: a 900 px gallery scroll moves the strip 100 px. Integer division drops
                // remainders, so scroll steps under 9 px do not move the strip at all.
                if (!this@FullScreenDialog.isScrollStateChangedByClick) {
                    // move the dots strip along with the gallery at a reduced rate
                    binding.carouselSmall.scrollBy(dx / 9, dy / 9)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Takes the first visible position as the current page, centers the strip on it
                // and highlights its dot.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrollStateChangedByClick = false
                    smallSnap.scrollTo(layoutManager.findFirstVisibleItemPosition(), true)
                    adapter.setSelectedPosition(layoutManager.findFirstVisibleItemPosition())
                }
            }
        })

        // Posted so the initial scroll and highlight run after the carousels are attached and laid
        // out.
        binding.carouselLarge.post {
            syncInitialPosition(adapter)
        }

        binding.closeButton.setOnClickListener(this::onCloseClicked)
    }

    private fun toggleControls(visibleBeforeToggle: Int) {
        // The close button's current visibility sets the direction for both controls: if it is
        // visible, both fade out, and if it is hidden, both fade in.
        val closeButtonIsVisible = binding.closeButton.isVisible
        // With one image the dot strip stays hidden, so only the close button is animated.
        if (imagesList.size > 1) {
            binding.dotsContainer.animate().alpha(if (closeButtonIsVisible) 0f else 1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        // Shown before a fade-in starts so the fade can be seen; after a fade-out
                        // leaves alpha below 0.1, it is set to GONE.
                        if (!closeButtonIsVisible)
                            binding.dotsContainer.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (binding.dotsContainer.alpha < .1)
                            binding.dotsContainer.visibility = View.GONE
                    }
                })
        }
        binding.closeButton.animate().alpha(if (!closeButtonIsVisible) 1f else 0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    if (!closeButtonIsVisible)
                        binding.closeButton.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (binding.closeButton.alpha < .1)
                        binding.closeButton.visibility = View.GONE
                }
            })
    }

    private fun syncInitialPosition(adapter: DotsAdapter) {
        // Only the large carousel scrolls here. The strip is not scrolled; only its highlighted
        // dot is set.
        binding.carouselLarge.scrollToPosition(position)
        adapter.setSelectedPosition(position)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
