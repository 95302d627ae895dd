package com.pritelor.adbanners.presentation.feature

import com.pritelor.adbanners.presentation.model.Banner

/** A banner of a carousel was tapped. */
fun interface BannerClickListener {
    fun onBannerClick(banner: Banner?)
}

/** A banner of a carousel was shown. */
fun interface BannerTrackListener {
    fun onBannerShown(banner: Banner?)
}
