package com.pritelor.pointr.domain.model

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.site.SiteManager

/*
* Model shared for venue/events information regarding map functionalities.
* */
sealed interface MapDataSourceDTO {

    // represents the simple gps coordinates passed along
    data class MapRegion(
        val id: Long = 0,
        val tilesUrl: String = "",
        val gpsLat: Double? = null,
        val gpsLong: Double? = null,
        val maxZoomLevel: Double? = null,
        val minZoomLevel: Double? = null,
        val buildingAndSite: Map<String, String> = mapOf()
    ) : MapDataSourceDTO

    // represents the pointr building, site and floor data
    data class MapBuilding(
        val building: Building? = null,
        val site: Site? = null,
        val level: Level? = null,
        val siteManager: SiteManager,
        val geoPoint: GeoPoint? = null
    ) : MapDataSourceDTO

    // represents the pointr configuration to be build on the map fragment
    data class MapWidget(
        val configuration: PTRMapWidgetConfiguration? = null,
        val mapBuilding: MapBuilding,
        val maxLevel: Double,
        val minLevel: Double,
        val venueData: Venue? = null,
        val favList: List<Venue>? = null,
    ) : MapDataSourceDTO

    /**
     * Placeholder case for when no map data is available; being an object, every use is the same
     * instance, so callers can compare it by identity or match it in a when without a type check.
     */
    object Nothing : MapDataSourceDTO

    // representing the venue model from map info
    data class Venue(
        val serial: Long,
        val originalSerial: String? = null,
        val name: String? = null,
        val subtitle: String? = null,
        val addressStreet: String? = null,
        val gpsLat: Long? = null,
        val gpsLong: Long? = null,
        val pictureUrl: String? = null,
        val pictureBigUrl: String? = null,
        val indexSerials: Set<Long>?,
    ) : MapDataSourceDTO

    /**
     * These keys and defaults are shared by every case of the sealed interface, so map fragments
     * can read them without holding an instance.
     */
    companion object {
        /**
         * Keys under which MapRegion.buildingAndSite stores the building and site identifiers as
         * strings.
         */
        const val BUILDING_ID = "building"
        const val SITE_ID = "site"
        /**
         * Zoom range used for the Pointr map; MapRegion leaves its own min and max zoom null when
         * none is given.
         */
        const val DEFAULT_POINTR_MIN_ZOOM_LEVEL = 0.0
        const val DEFAULT_POINTR_MAX_ZOOM_LEVEL = 20.0
    }
}
