/*
 * Deletes every listed offline region except the one whose id matches the region being kept. Each
 * other region has its download stopped and its observer cleared before deletion, and
 * RegionDeleteCallback logs each result. A null list does nothing, and listing errors are only
 * logged.
 */
package com.brabevel

import com.brabevel.core.nativecore.wrappers.Plog
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion

internal class OtherRegionsDeleter(private val manager: MapOfflineManager,
                                   private val currentRegion: OfflineRegion
) : OfflineManager.ListOfflineRegionsCallback {
    override fun onList(offlineRegions: Array<OfflineRegion>?) {
        offlineRegions?.forEach {
            if (it.id == currentRegion.id) {
                Plog.v("skipping current region")
            } else {
                // stop any download and detach the observer before deleting
                it.setDownloadState(OfflineRegion.STATE_INACTIVE)
                it.setObserver(null)
                it.delete(RegionDeleteCallback(manager, it))
            }
        }
    }

    override fun onError(error: String) {
        Plog.e("error while listing offline regions : $error")
    }
}
