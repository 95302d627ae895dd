package com.brabevel.core.map.models

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.BoundingBox
import org.maplibre.android.geometry.LatLngBounds

/**
 * Equality and hashCode come from the four edge values only; the derived maplibre bounds and spans
 * take no part.
 */
data class PTRMapViewBounds(
    override val northLatitude: Double,
    override val eastLongitude: Double,
    override val southLatitude: Double,
    override val westLongitude: Double
) : BoundingBox(northLatitude, eastLongitude, southLatitude, westLongitude) {

    /**
     * The maplibre LatLngBounds of these bounds.
     */
    internal val latLngBounds =
        LatLngBounds.from(northLatitude, eastLongitude, southLatitude, westLongitude)

    /**
     *  the latitude span of the BoundingBox
     */
    val latitudeSpan: Double by lazy {
        // Computed once on first access; the edge values are immutable, so caching cannot go
        // stale.
        latLngBounds.latitudeSpan
    }

    /**
     *  the longitude span of the BoundingBox
     */
    val longitudeSpan: Double by lazy {
        latLngBounds.longitudeSpan
    }

    /**
     * Get a new PTRMapViewBounds that representing the intersection of this PTRMapViewBounds with another object.
     *
     * @param other the other bounding box
     * @return new bounding box representing the intersection
     */
    fun intersect(other: PTRMapViewBounds): PTRMapViewBounds? {
        // Null when the two boxes do not overlap, so callers must handle a missing intersection.
        latLngBounds.intersect(other.latLngBounds)?.let {
            return PTRMapViewBounds(it.latitudeNorth, it.longitudeEast, it.latitudeSouth, it.longitudeWest)
        } ?: return null
    }

    /**
     * Get a new PTRMapViewBounds that representing the union of this PTRMapViewBounds with another object.
     *
     * @param other the other bounding box
     * @return new bounding box representing the union
     */
    fun union(other: PTRMapViewBounds): PTRMapViewBounds {
        // Always yields a box covering both inputs, so there is no null case here.
        latLngBounds.union(other.latLngBounds).let {
            return PTRMapViewBounds(it.latitudeNorth, it.longitudeEast, it.latitudeSouth, it.longitudeWest)
        }
    }

    companion object {

        /**
         * Range check only: it does not require north to be at least south, so an inverted box
         * still passes. Bounds are inclusive, so exactly 90 or -180 is accepted.
         */
        fun checkBoundingBoxRange(boundingBox: BoundingBox): Boolean {
            if (boundingBox.northLatitude > 90.0 ||
                boundingBox.northLatitude < -90 ||
                boundingBox.southLatitude > 90.0 ||
                boundingBox.southLatitude < -90 ||
                boundingBox.eastLongitude > 180.0 ||
                boundingBox.eastLongitude < -180 ||
                boundingBox.westLongitude > 180.0 ||
                boundingBox.westLongitude < -180
            ) {
                return false
            }

            return true
        }

        /**
         * A new PTRMapViewBounds instance from a Building.
         *
         * @param building is the building object which has a BoundingBox object.
         * @return new PTRMapViewBounds object or null if any parameter of the BoundingBox is not in the valid range;
         * Lat: [-90,90]
         * Lon: [-180,180]
         */
        fun ofBuilding(building: Building): PTRMapViewBounds? {
            // A building's bounding box is read without a null check, unlike the site case below.
            val boundingBox = building.boundingBox
            if (!checkBoundingBoxRange(boundingBox)) {
                return null
            }
            return PTRMapViewBounds(
                boundingBox.northLatitude,
                boundingBox.eastLongitude,
                boundingBox.southLatitude,
                boundingBox.westLongitude
            )
        }

        /**
         * A new PTRMapViewBounds instance from a maplibre LatLngBounds.
         *
         * @param latLngBounds the maplibre LatLngBounds
         * @return new PTRMapViewBounds object
         */
        internal fun ofLatLngBounds(latLngBounds: LatLngBounds) =
            PTRMapViewBounds(
                latLngBounds.latitudeNorth, latLngBounds.longitudeEast,
                latLngBounds.latitudeSouth, latLngBounds.longitudeWest
            )

        /**
         * A new PTRMapViewBounds instance from a Site.
         *
         * @param site is the site object which has a BoundingBox object.
         * @return new PTRMapViewBounds object or null if site has no BoundingBox or any parameter of the BoundingBox is not in the valid range;
         * Lat: [-90,90]
         * Lon: [-180,180]
         */
        fun ofSite(site: Site): PTRMapViewBounds? {
            val boundingBox = site.boundingBox
            // A site may lack a bounding box; that case and an out-of-range one both give null
            // instead of throwing.
            if (boundingBox == null || !checkBoundingBoxRange(boundingBox)) {
                return null
            }
            return PTRMapViewBounds(
                boundingBox.northLatitude,
                boundingBox.eastLongitude,
                boundingBox.southLatitude,
                boundingBox.westLongitude
            )
        }
    }
}
