/*
 * Read access to the client's sites and buildings, with lookups by numeric id or by external
 * identifier string that give null when nothing matches, and listener registration through
 * Advertiser for data changes.
 */
package com.brabevel.core.site

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site

/**
 * The sites and buildings of the client's content.
 */
interface SiteManager : Advertiser<SiteManager.Listener> {
    val sites: List<Site>

    val outdoorBuilding: Building?

    val clientTitle: String?

    fun getSite(siteIdentifier: Int): Site?

    fun getSite(siteExternalIdentifier: String): Site?

    fun getBuilding(buildingId: Int): Building?

    interface Listener : PTRListener {
        // Carries no data, so a listener reads the new state back through the getters above.
        fun onSiteManagerDataChanged()
    }
}
