/*
 * Builds a MapRegion DTO from the next row of a database cursor, reading coordinates, zoom limits
 * and the tiles URL from named columns. The "deep_map_centre_id" value is split by
 * getBuildMapFromCenterId into building and site entries. A missing row or a missing tiles URL
 * raises IllegalArgumentException.
 */
package com.pritelor.pointr.data.transformer

import android.database.Cursor
import com.pritelor.pointr.data.extensions.getDoubleFromName
import com.pritelor.pointr.domain.model.MapDataSourceDTO

class MapRegionTransformer {

    fun toMapRegionDTO(cursor: Cursor, mapRegionId: Long): MapDataSourceDTO.MapRegion =
        with(cursor) {
            // Advances the cursor, so it must sit before the wanted row. Only that one row is
            // read, and the cursor is left on it.
            if (moveToNext()) {
                val buildingInfo = mutableMapOf<String, String>().apply {
                    // Check whether there is a valid building_id
                    val deepMapCentreIdIndex = getColumnIndex("deep_map_centre_id")
                    // A missing column gives index -1 and leaves buildingInfo empty. A null value
                    // becomes "", which likewise yields no entries.
                    if (deepMapCentreIdIndex > 0) {
                        val deepMapCentreId = if (isNull(deepMapCentreIdIndex)) null else getString(deepMapCentreIdIndex)
                        putAll(
                            getBuildMapFromCenterId(
                                centreId = deepMapCentreId ?: ""
                            )
                        )
                    }
                }

                val initialLatitude = getDoubleFromName("gps_lat")
                val initialLongitude = getDoubleFromName("gps_long")

                val zoomMax: Double? = getDoubleFromName("max_zoom")
                val zoomMin: Double? = getDoubleFromName("min_zoom")
                val tilesUrlIndex = cursor.getColumnIndex("tiles_url")
                val tilesUrl: String? = if (tilesUrlIndex > 0) getString(tilesUrlIndex) else null
                // A null tiles URL, whether from a missing column or a null value, is handled the
                // same as having no row.
                if (tilesUrl != null) {
                    MapDataSourceDTO.MapRegion(
                        id = mapRegionId,
                        tilesUrl = tilesUrl,
                        gpsLat = initialLatitude,
                        gpsLong = initialLongitude,
                        maxZoomLevel = zoomMax,
                        minZoomLevel = zoomMin,
                        buildingAndSite = buildingInfo,
                    )
                } else {
                    throw IllegalArgumentException("No MapRegion found with given arguments")
                }
            } else {
                throw IllegalArgumentException("No MapRegion found with given arguments")
            }
        }

    private fun getBuildMapFromCenterId(centreId: String): Map<String, String> {
        // Example: "B1@S7" splits into two parts, giving building B1 and site S7, while "a@b@c"
        // splits into three parts and returns an empty map.
        if (centreId.isEmpty() || !centreId.contains("@")) return emptyMap()

        val idSet = centreId.split("@")
        return if (idSet.size == 2) {
            mapOf("building" to idSet.first(), "site" to idSet.last())
        } else {
            emptyMap()
        }
    }

}
