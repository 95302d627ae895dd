/*
 * Tests a map feature's typeCode property against four known category codes. Each check is an
 * exact, case-sensitive string equality, so a feature without that property, or with any other
 * value, yields false.
 */
package com.brabevel.core.map.models

import org.maplibre.geojson.Feature

@Suppress("NOTHING_TO_INLINE")
internal inline fun Feature.isSiteOutline(): Boolean =
    this.getStringProperty(MapConstants.typeCodeKey) == MapConstants.SITE_OUTLINE

@Suppress("NOTHING_TO_INLINE")
internal inline fun Feature.isBuildingOutline(): Boolean =
    this.getStringProperty(MapConstants.typeCodeKey) == MapConstants.BUILDING_OUTLINE

@Suppress("NOTHING_TO_INLINE")
internal inline fun Feature.isQuickAccess(): Boolean =
    this.getStringProperty(MapConstants.typeCodeKey) == MapConstants.QUICK_ACCESS_TYPE_CODE

@Suppress("NOTHING_TO_INLINE")
internal inline fun Feature.isCar(): Boolean =
    this.getStringProperty(MapConstants.typeCodeKey) == MapConstants.MARK_CAR_TYPE_CODE
