/*
 * Adapts a PTRMapOfflineRegionListener to MapLibre's list-regions callback, passing the region
 * array, which may be null, and error strings through unchanged.
 */
package com.brabevel

import com.brabevel.core.map.managers.PTRMapOfflineRegionListener
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion

internal class RegionListForwarder(
    private val listener: PTRMapOfflineRegionListener
) : OfflineManager.ListOfflineRegionsCallback {

    override fun onList(offlineRegions: Array<OfflineRegion>?) {
        listener.onList(offlineRegions)
    }

    override fun onError(error: String) {
        listener.onError(error)
    }
}
