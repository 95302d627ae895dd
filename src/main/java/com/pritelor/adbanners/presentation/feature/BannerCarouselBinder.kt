package com.pritelor.adbanners.presentation.feature

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.pritelor.adbanners.presentation.feature.composables.BannerCarousel
import com.pritelor.adbanners.presentation.model.Banner
import com.selbero.azimov.interfaces.AdControllerObserver

/**
 * Puts the banner carousel (the composable [BannerCarousel]) into a view-based screen's frame.
 */
object BannerCarouselBinder {

    /**
     * Shows [banners] in [frame], rotating every [rotationMs]; a tap goes to [onClick] and then
     * [onClickTrack], each banner's first showing to [onImpression]. [observer] hears the height
     * of the carousel once laid out.
     */
    @JvmStatic
    fun attach(
        fragment: Fragment,
        frame: ViewGroup,
        banners: List<Banner>,
        onClick: BannerClickListener,
        onImpression: BannerTrackListener,
        onClickTrack: BannerClickListener,
        observer: AdControllerObserver?,
        rotationMs: Long
    ) {
        val view = ComposeView(frame.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(fragment.viewLifecycleOwner))
            setContent {
                BannerCarousel(
                    banners = banners,
                    scrollIntervalMs = rotationMs,
                    onBannerClick = { banner ->
                        onClick.onBannerClick(banner)
                        onClickTrack.onBannerClick(banner)
                    },
                    onBannerImpression = { onImpression.onBannerShown(it) }
                )
            }
        }
        frame.removeAllViews()
        frame.addView(view)
        if (observer != null) {
            view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> observer.onNewAdShown(v.height) }
        }
    }
}
