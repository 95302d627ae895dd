/*
 * Matches schedule items against optional criteria, where each null criterion accepts everything.
 * Session items are checked for entity type, details display type, start-time bounds,
 * registration, favorite flag and proximity. Other items are checked only for entity type, details
 * display type and proximity. Only the proximity check reads the user location from the context,
 * and requiresLocation reports whether that check is active. Each helper turns a failed test into
 * null and a pass into a non-null value, then compares the result with null to get the Boolean.
 */
package com.pritelor.pointr.domain.filters

import com.pritelor.core.model.ObjectType
import com.pritelor.pointr.data.ObjectTypeHelper
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.domain.model.PointrUserLocation
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.poi.models.Poi
import java.time.ZonedDateTime

/**
 * Each property left null disables its check. The distance limit applies only when isNearMe is
 * true, and it is compared with distanceTo between the user and POI geo points.
 */
data class PointrScheduleItemDefaultFilter(
    val minTimeStart:ZonedDateTime? = null,
    val maxTimeStart:ZonedDateTime? = null,
    val isFavorited:Boolean? = null,
    val isRegistered:Boolean? = null,
    val entityType:ObjectType? = null,
    val detailsDisplayType:String? = null,
    val isNearMe:Boolean? = null,
    val distance:Int? = null
) : PointrScheduleItemFilter {

    override fun include(filterContext: PointrFilterContext, value:PointrScheduleItem): Boolean {
        val result: Boolean
        // every check is evaluated, no short-circuiting
        if (value is PointrScheduleSessionItem) {
            result = includeEntityType(value) and
                    includeMinTimeStart(value) and
                    includeMaxTimeStart(value) and
                    includeRegistered(value) and
                    includeFavorite(value)
            return result and
                    includeNearMe(filterContext, value)
        } else {
            result = includeEntityType(value)
            return result and includeNearMe(filterContext, value)
        }
    }

    override fun requiresLocation(): Boolean {
        return isNearMe == true
    }

    private fun includeMinTimeStart(value: PointrScheduleSessionItem): Boolean {
        return if (minTimeStart == null) {
            true
        } else if (value.timeStart < minTimeStart) {
            null
        } else {
            value
        } != null
    }

    private fun includeMaxTimeStart(value: PointrScheduleSessionItem): Boolean {
        return if (maxTimeStart == null) {
            true
        } else if (value.timeStart > maxTimeStart) {
            null
        } else {
            value
        } != null
    }

    private fun includeFavorite(value: PointrScheduleSessionItem): Boolean {
        return if (isFavorited == null) {
            true
        } else if (isFavorited != value.isFavorited) {
            null
        } else {
            value
        } != null
    }

    private fun includeRegistered(value: PointrScheduleSessionItem): Boolean {
        return if (isRegistered == null) {
            true
        } else if (isRegistered != value.isRegistered) {
            null
        } else {
            value
        } != null
    }

    private fun includeEntityType(value: PointrScheduleItem): Boolean {
        val validEntityType = if (entityType == null) {
            true
        } else if (!ObjectTypeHelper.isEntityType(
                value.identifier.objectType,
                entityType
            )
        ) {
            null
        } else {
            value
        } != null
        // The details display type is compared by string equality, and both it and the entity type
        // must match when they are set.
        val validDetailsDisplayType = if (detailsDisplayType == null) {
            true
        } else if (value.detailsDisplayType != detailsDisplayType) {
            null
        } else {
            value
        } != null
        return validEntityType && validDetailsDisplayType
    }

    /**
     * When isNearMe is true, the item passes only with a POI, a known user location,
     * the same building and level, and a distance under the limit.
     */
    private fun includeNearMe(context: PointrFilterContext, value: PointrScheduleItem): Boolean {
        // An isNearMe of false or null skips proximity completely, so false does not exclude
        // nearby items.
        return if (isNearMe != true) {
            true
        } else {
            // A missing POI or a missing user location makes the chain null and rejects the item.
            // Distance is tested only after the building and level match.
            value.poi
                ?.let {
                    context.userLocation
                        ?.let { location ->
                            it
                                .takeIf { matchLocation(location, it) }
                                ?.takeIf { validateDistance(location, it) }
                        }
                } != null
        }
    }

    private fun matchLocation(
        location: PointrUserLocation,
        poi: Poi,
    ): Boolean {
        return (location.buildingIdentifier == poi.location.buildingIdentifier
                && location.levelIndex == poi.location.levelIndex)
    }

    private fun validateDistance(
        location: PointrUserLocation,
        poi: Poi,
    ): Boolean {
        // Without a distance limit, the same building and level are enough. With a limit, a
        // missing geo point on either side rejects the item, and the distance must be strictly
        // smaller. With distance 50, a point exactly 50 away is rejected.
        return if (distance == null) {
            true
        } else {
            location.geoPoint
                ?.let { locationPoint ->
                    poi.location.geoPoint
                        ?.takeIf { point ->
                            (locationPoint.distanceTo(point) < distance)
                        }
                } != null
        }
    }
}
