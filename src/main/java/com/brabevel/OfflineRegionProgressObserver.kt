/*
 * Tracks one site's offline region download. It forwards errors and percentage progress to the
 * optional listener and, on completion, stops the region, detaches itself and asks the manager to
 * delete the other regions.
 */
package com.brabevel

import com.brabevel.MapOfflineManager.Companion.deleteOtherRegions
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.managers.PTRMapOfflineUpdateListener
import com.brabevel.core.nativecore.wrappers.Plog
import kotlin.math.roundToInt
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus

internal class OfflineRegionProgressObserver(
    private val listener: PTRMapOfflineUpdateListener?,
    private val site: Site,
    private val region: OfflineRegion,
    private val downloader: MapOfflineManager
) : OfflineRegion.OfflineRegionObserver {


    override fun mapboxTileCountLimitExceeded(limit: Long) {
        listener?.onError("tile count limit exceeded by $limit for site : ${site.title}")
    }

    override fun onError(error: OfflineRegionError) {
        listener?.onError(error.message)
    }

    override fun onStatusChanged(status: OfflineRegionStatus) {

        // Imprecise counts would give a misleading percentage, so no progress is reported until
        // they become precise.
        if (!status.isRequiredResourceCountPrecise) {
            Plog.v("required resource count is not precise for site : ${site.title}")
            return
        }
        var percentage = 0.0
        if (status.requiredResourceCount != 0L) {
            // Rounded to two decimals: 1 of 3 resources gives 0.3333 × 10000 = 3333.33, rounded to
            // 3333, then divided by 100 to give 33.33. A required count of zero leaves 0.0.
            percentage = (status.completedResourceCount / status.requiredResourceCount.toDouble() * 10000.0).roundToInt() / 100.0
        }
        listener?.onProgress(percentage)
        Plog.v("Region download progress for site : ${site.title} - $percentage%")

        if (status.isComplete) {
            Plog.v("Region downloaded successfully for site : ${site.title}")
            // The region is set inactive and the observer detached before cleanup, so no further
            // status callbacks reach this observer.
            region.setDownloadState(OfflineRegion.STATE_INACTIVE)
            region.setObserver(null)
            deleteOtherRegions(downloader, region)
        }
    }
}
