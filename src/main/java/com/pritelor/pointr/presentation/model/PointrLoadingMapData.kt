/*
 * Holds the optional site, building, level and point to open the map at, plus a zoom range that
 * callers must always supply.
 */
package com.pritelor.pointr.presentation.model

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site

data class PointrLoadingMapData(
    val site: Site? = null,
    val building: Building? = null,
    val level: Level? = null,
    val geoPoint: GeoPoint? = null,
    val maxZoomLevel: Double,
    val minZoomLevel: Double,
)
