/*
 * Finds the offline region whose metadata name equals the site prefix plus the site id, and
 * reports through the callback whether it exists. A null or empty list, no match, or a listing
 * error answers false at once. A match defers the answer to the region's status through
 * OfflineRegionCallback.
 */
package com.brabevel

import com.brabevel.core.map.managers.PTRMapOfflineRegionListener
import org.maplibre.android.offline.OfflineRegion

internal class RegionStatusFinder (
    private val callback: (Boolean) -> Unit,
    private val manager: MapOfflineManager,
    private val siteId: Int
) : PTRMapOfflineRegionListener {

    override fun onList(regions: Array<OfflineRegion>?) {
        regions?.takeUnless { it.isEmpty() }?.let { offlineRegions ->

            val region = offlineRegions.find { offlineRegion ->
                val metadata = offlineRegion.metadata
                val regionName = MapOfflineManager.parseRegionName(metadata)
                regionName == MapOfflineManager.getSitePrefix(manager) + siteId
            }

            region?.getStatus(OfflineRegionCallback(callback)) ?: callback(false)

        } ?: callback(false)

    }

    override fun onError(error: String) {
        callback(false)
    }
}
