package com.pritelor.adbanners.presentation.callback

import com.pritelor.adbanners.presentation.model.Banner

/**
 * Receives the banners of a page, on the main thread.
 */
fun interface GetBannersCallback {
    fun onResult(banners: List<Banner>)
}
