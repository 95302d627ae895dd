/*
 * Handles the result of creating an offline region. On success it attaches a progress observer
 * carrying the same listener, site and manager, then starts the download; on failure it logs and
 * passes the message to the optional listener.
 */
package com.brabevel

import com.brabevel.core.management.models.Site
import com.brabevel.core.map.managers.PTRMapOfflineUpdateListener
import com.brabevel.core.nativecore.wrappers.Plog
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion

internal class OfflineRegionCreateCallback(
    private val listener: PTRMapOfflineUpdateListener?,
    private val site: Site,
    private val downloader: MapOfflineManager
) : OfflineManager.CreateOfflineRegionCallback {

    override fun onCreate(offlineRegion: OfflineRegion) {
        // The observer is attached before the download is activated, so no early status change
        // goes unobserved.
        offlineRegion.setObserver(OfflineRegionProgressObserver(listener, site, offlineRegion, downloader))
        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
    }

    override fun onError(error: String) {
        Plog.w("region creation failed with '$error' for site : ${site.title}")
        listener?.onError(error)
    }

}
