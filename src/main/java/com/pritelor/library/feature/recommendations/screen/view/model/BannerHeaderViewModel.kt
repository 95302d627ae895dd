/*
 * Holds a banner header's optional title and image URL, plus a hidden flag.
 */
package com.pritelor.library.feature.recommendations.screen.view.model

data class BannerHeaderViewModel(
    val title: String?,
    val imageUrl: String?,
    val isHidden: Boolean,
)
