package com.pritelor.adbanners.presentation.resolver

import com.selbero.azimov.controllers.AdController
import com.selbero.azimov.interfaces.AzimovFragment

/**
 * The banner page of a legacy screen: its Nav's ad page (the "ad_page" query, else the path
 * without its slash), lower-cased; "empty" when the screen has no Nav.
 */
class LegacyBannerPageResolver(private val fragment: AzimovFragment) : BannerPageResolver {

    override fun resolvePage(): String {
        return AdController.getPageFromString(fragment.nav?.adPage)
    }
}
