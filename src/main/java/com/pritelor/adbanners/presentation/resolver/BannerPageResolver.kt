package com.pritelor.adbanners.presentation.resolver

/**
 * Names the banner page (advertising_links.page) of a screen.
 */
interface BannerPageResolver {
    fun resolvePage(): String
}
