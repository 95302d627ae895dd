/*
 * Reports whether a site has graph content and tells listeners when a site's graph is updated. The
 * listener method does nothing by default.
 */
package com.brabevel.core.graph

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Site

/**
 * The path graph of the loaded sites.
 */
interface GraphManager : Advertiser<GraphManager.Listener> {
    fun hasContentForSite(site: Site): Boolean

    interface Listener : PTRListener {
        fun onGraphManagerGraphUpdated(site: Site) {}
    }
}
