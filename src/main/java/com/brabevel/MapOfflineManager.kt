/*
 * Manages MapLibre offline tile regions, one per site, each tagged by a JSON metadata blob holding
 * the site prefix plus the site's internal identifier. Downloading a site first lists existing
 * regions through RegionListForwarder and RegionStatusFinder. If the lookup reports true, progress
 * jumps straight to 100. Otherwise a new tile-pyramid region covering the site's bounding box is
 * created and handed to OfflineRegionCreateCallback. Deleting other regions is reposted to the UI
 * thread and delegated to OtherRegionsDeleter. The companion's encode and parse helpers define the
 * metadata format that the region callbacks read back.
 */
package com.brabevel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.managers.PTRMapOfflineUpdateListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.nio.charset.Charset
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition

class MapOfflineManager(private val context: Context) {

    /**
     * The region name is this prefix followed by the site id, so site 42 gives ptr_site_42.
     * RegionStatusFinder matches on that name and RegionDeleteCallback strips the prefix off it.
     */
    private val sitePrefix = "ptr_site_"
    private val executor = PointrExecutor("PTRMapOfflineManager")

    internal fun downloadSiteRegion(mapBoxMap: MapLibreMap,
                                  site: Site,
                                  listener: PTRMapOfflineUpdateListener?
    ) {
        val boundingBox = site.boundingBox
        // Without bounds no region can be defined, so the listener only gets an error and nothing
        // is listed or created.
        if (boundingBox == null) {

            listener?.onError("invalid site")

        } else {

            mapBoxMap.let {
                // Screen density is used as the pixel ratio, and the zoom range is copied from the
                // map's current limits.
                val pixelRatio = context.resources.displayMetrics.density
                val minZoombox = it.minZoomLevel
                val maxZoombox = it.maxZoomLevel

                val bounds = LatLngBounds.from(
                    boundingBox.northLatitude,
                    boundingBox.eastLongitude,
                    boundingBox.southLatitude,
                    boundingBox.westLongitude,
                )

                val definition = OfflineTilePyramidRegionDefinition(
                    it.style?.uri,
                    bounds,
                    minZoombox,
                    maxZoombox,
                    pixelRatio,
                    true /* include ideographs */
                )

                // The existence check is asynchronous, and creation happens only inside this
                // callback, after listing has finished.
                this.findRegionStatus(site.internalIdentifier) { found ->

                    if (found) {

                        Plog.v("region already exists for site : ${site.title}")

                        listener?.onProgress(100.0)

                    } else {

                        // If encoding fails, an empty array is stored instead, and parseRegionName
                        // returns null for it, so later lookups by name will not match this
                        // region.
                        val metadata = encodeMetadata(sitePrefix + site.internalIdentifier) ?: ByteArray(0)

                        val offlineManager = OfflineManager.getInstance(context)
                        offlineManager.createOfflineRegion(definition,
                            metadata,
                            OfflineRegionCreateCallback(listener, site, this)
                        )
                    }
                }
            }

        }
    }

    private fun deleteOtherRegionsSafely(region: OfflineRegion) {
        // Reposts itself to the UI thread, so the listing below only ever starts from there.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { deleteOtherRegionsSafely(region) }
            return
        }
        val offlineManager = OfflineManager.getInstance(context)
        offlineManager.listOfflineRegions(OtherRegionsDeleter(this, region))
    }

    /**
     * Answers asynchronously through the listener. It gives false on a listing error, an empty
     * list or no matching name.
     */
    fun findRegionStatus(siteId: Int, listener: (Boolean) -> Unit) {
        val offlineManager = OfflineManager.getInstance(context)
        val forwarder = RegionListForwarder(RegionStatusFinder(listener, this, siteId))
        offlineManager.listOfflineRegions(forwarder)
    }

    companion object {

        private val charset = Charset.forName("UTF-8")
        private const val FIELD_REGION_NAME = "FIELD_REGION_NAME"

        // gives the region callbacks access to the manager's private members
        fun deleteOtherRegions(manager: MapOfflineManager, region: OfflineRegion) {
            manager.deleteOtherRegionsSafely(region)
        }

        fun getSitePrefix(manager: MapOfflineManager): String = manager.sitePrefix

        /**
         * Produces UTF-8 bytes such as {"FIELD_REGION_NAME":"ptr_site_42"}, which parseRegionName
         * reverses.
         */
        private fun encodeMetadata(metadata: String): ByteArray? {
            return try {
                val jsonObject = JsonObject().apply { addProperty(FIELD_REGION_NAME, metadata) }
                val json = jsonObject.toString()
                json.toByteArray(charset)
            } catch (exception: Exception) {
                Plog.e("Failed to encode metadata: $exception")
                null
            }
        }

        /**
         * Returns null on any failure, such as bytes that are not JSON or lack the field. Callers
         * then treat the region as non-matching or log it generically.
         */
        fun parseRegionName(metadata: ByteArray): String? {
            return try {
                val json = String(metadata, charset)
                val jsonObject = Gson().fromJson(json, JsonObject::class.java)
                val jsonElement = jsonObject.get(FIELD_REGION_NAME)
                jsonElement.asString
            } catch (exception: Exception) {
                null
            }
        }
    }
}
