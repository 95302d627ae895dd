/*
 * Places a deep link can name, from a whole site down to a building, level, coordinate or POI;
 * every kind keeps its site's internal id, adds the ids it needs, and states its kind in type.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.PTRDeepLinkLocationType

/**
 * A place a deep link names, always within a site.
 */
abstract class PTRDeepLinkLocation(val siteInternalIdentifier: Int) {
    abstract val type: PTRDeepLinkLocationType
}

open class PTRDeepLinkSiteLocation(siteInternalIdentifier: Int) : PTRDeepLinkLocation(siteInternalIdentifier) {
    override val type = PTRDeepLinkLocationType.site
}

open class PTRDeepLinkBuildingLocation(siteInternalIdentifier: Int, val buildingInternalIdentifier: Int) :
    PTRDeepLinkLocation(siteInternalIdentifier) {
    override val type = PTRDeepLinkLocationType.building
}

open class PTRDeepLinkLevelLocation(siteInternalIdentifier: Int, val buildingInternalIdentifier: Int, val levelIndex: Int) :
    PTRDeepLinkLocation(siteInternalIdentifier) {
    override val type = PTRDeepLinkLocationType.level
}

/**
 * A point on a level: latitude and longitude plus the building and level index it lies on.
 */
class PTRDeepLinkCoordinateLocation(
    siteInternalIdentifier: Int,
    val buildingInternalIdentifier: Int,
    val levelIndex: Int,
    val latitude: Double,
    val longitude: Double
) : PTRDeepLinkLocation(siteInternalIdentifier) {
    override val type = PTRDeepLinkLocationType.coordinate
}

/**
 * Unlike the other identifiers, the POI identifier is a String.
 */
class PTRDeepLinkPoiLocation(siteInternalIdentifier: Int, val poiInternalIdentifier: String) :
    PTRDeepLinkLocation(siteInternalIdentifier) {
    override val type = PTRDeepLinkLocationType.poi
}
