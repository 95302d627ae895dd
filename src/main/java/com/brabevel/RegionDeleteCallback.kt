/*
 * Logs the outcome of deleting one offline region, naming the site when its metadata allows. On
 * success it parses the region name, strips the site prefix, converts the rest to an int and looks
 * the site up. Each step that fails falls back to a less specific log line.
 */
package com.brabevel

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import org.maplibre.android.offline.OfflineRegion

class RegionDeleteCallback(
    private val manager: MapOfflineManager,
    private val region: OfflineRegion
) : OfflineRegion.OfflineRegionDeleteCallback {

    override fun onDelete() {

        val regionMeta = region.metadata
        val parsed = MapOfflineManager.parseRegionName(regionMeta)
        if (parsed != null) {

            // For a name of ptr_site_42 this leaves "42". A remainder that is not numeric makes
            // toIntOrNull below return null.
            val siteIdStr = parsed.substring(MapOfflineManager.getSitePrefix(manager).length)
            val siteIdInt = siteIdStr.toIntOrNull()
            if (siteIdInt != null) {

                val pointr = Pointr.getPointr()
                val siteManager = pointr?.siteManager
                val site = siteManager?.getSite(siteIdInt)
                if (site != null) {
                    Plog.v("region deleted successfully for site : ${site.title} - region id: ${region.id}")
                } else {
                    Plog.v("region deleted successfully for unknown site id: $siteIdInt - region id: ${region.id}")
                }
            } else {
                Plog.v("region deleted successfully for unknown meta: $parsed - id: ${region.id}")
            }
        } else {
            Plog.v("region deleted successfully: ${region.id}")
        }
    }

    override fun onError(error: String) {
        Plog.e("error while deleting region ${region.id}: $error")
    }
}
