package com.brabevel

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.BoundingBox
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * The zoom levels at which a site or a building fits the map: from its bounding box, the
 * Web-Mercator ground resolution at its latitude and a phone-sized viewport. Building zooms are
 * kept once worked out, by the building's internal identifier.
 */
class SiteBuildingGeometryManager {

    private val buildingZooms = HashMap<Int, Double>()

    fun calculateSiteZoom(site: Site): Double = zoomToFit(site.boundingBox)

    fun calculateBuildingZoom(building: Building): Double =
        synchronized(buildingZooms) {
            buildingZooms.getOrPut(building.internalIdentifier) { zoomToFit(building.boundingBox) }
        }

    /** The building's zoom, or null when its bounding box spans nothing. */
    fun zoomForBuilding(building: Building?): Double? {
        building ?: return null
        val box = building.boundingBox
        if (box.northLatitude == box.southLatitude && box.eastLongitude == box.westLongitude) return null
        return calculateBuildingZoom(building)
    }

    private fun zoomToFit(box: BoundingBox): Double {
        val latitude = (box.northLatitude + box.southLatitude) / 2.0
        val metersPerDegree = EARTH_CIRCUMFERENCE_M / 360.0
        val heightM = abs(box.northLatitude - box.southLatitude) * metersPerDegree
        val widthM = abs(box.eastLongitude - box.westLongitude) * metersPerDegree * cos(latitude * PI / 180.0)
        // the ground size of one screen point at zoom 0 at this latitude
        val metersPerPointAtZoom0 = EARTH_CIRCUMFERENCE_M * cos(latitude * PI / 180.0) / TILE_SIZE
        val zoomForWidth = log2(metersPerPointAtZoom0 * VIEWPORT_WIDTH / max(widthM, 1.0))
        val zoomForHeight = log2(metersPerPointAtZoom0 * VIEWPORT_HEIGHT / max(heightM, 1.0))
        return min(zoomForWidth, zoomForHeight).coerceIn(0.0, MAX_ZOOM)
    }

    private fun log2(value: Double) = ln(value) / ln(2.0)

    private companion object {
        const val EARTH_CIRCUMFERENCE_M = 40_075_016.686
        const val TILE_SIZE = 512.0
        const val VIEWPORT_WIDTH = 360.0
        const val VIEWPORT_HEIGHT = 560.0
        const val MAX_ZOOM = 22.0
    }
}
