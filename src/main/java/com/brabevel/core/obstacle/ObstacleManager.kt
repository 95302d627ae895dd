/*
 * Callers use hasContentForSite to ask whether obstacle data exists for a site. Listeners added
 * through Advertiser hear about updates per site, and the callback has an empty default.
 */
package com.brabevel.core.obstacle

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Site

/**
 * The obstacles (closed paths) of the loaded sites.
 */
interface ObstacleManager : Advertiser<ObstacleManager.Listener> {
    fun hasContentForSite(site: Site): Boolean

    interface Listener : PTRListener {
        fun onObstacleManagerObstaclesUpdated(site: Site) {}
    }
}
