package com.pritelor.map

/**
 * Entity representing a map for the Venue.
 */
data class MapRegion(
    /**
     * The serial for the map
     */
    val serial: Long,
    /**
     * The name of the map
     */
    val name: String?,
    /**
     * The tiles url for the map
     */
    val tilesUrl: String?,
    /**
     * The GPS latitude for the map
     */
    val gpsLat: Double?,
    /**
     * The GPS longitude for the map
     */
    val gpsLong: Double?,
    /**
     * The zoom level
     */
    val zoomLevel: Int?,
    /**
     * Defines if the main map should be shown
     */
    val showMainMap: Boolean ,
    /**
     * The minimum zoom level of the map
     */
    val minZoom: Int?,
    /**
     * The maximum zoom level of the map
     */
    val maxZoom: Int?,
    /**
     * The order in which the map should be sorted
     */
    val sortOrder: Int?,

    val subtitle: String?,

    val oceanMap: Boolean,
    /**
     * Defines if the map is a deep zoom map
     */
    val isDeepMap: Boolean,
    /**
     * Defines the starting point of a deep zoom map
     */
    val centreId: String?,
    /**
     * defines a deepzoom map's reference map
     */
    val meridianMapId : String?
)
