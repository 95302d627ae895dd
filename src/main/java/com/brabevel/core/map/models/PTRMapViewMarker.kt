package com.brabevel.core.map.models

import com.brabevel.FeatureFactory
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID

/**
 * The marker feature's attributes. Computed outside the constructors: a branch before the delegating
 * constructor call is not kept valid by Robolectric's constructor instrumentation (VerifyError).
 */
private fun markerAttributes(text: String?, shouldAllowOverlap: Boolean?) = mapOf(
    "name" to (text ?: ""),
    "shouldAllowOverlap" to when (shouldAllowOverlap) {
        // Tri-state encoding: -1 marks "not set" so the reader can tell it apart from
        // an explicit false.
        true -> 1
        false -> 0
        null -> -1
    }
)

open class PTRMapViewMarker : Feature {

    /**
     * Latitude of the marker, read from its location.
     */
    val latitude: Double by lazy { location.lat }

    /**
     * Longitude of the marker, read from its location.
     */
    val longitude: Double by lazy { location.lon }

    /**
     * Marker level, read from its location.
     */
    val level: Level? by lazy { location.level }

    /**
     * Marker identifier. Will be generated if not specified.
     * The value will be stored in [Feature.eid]
     */
    val identifier: String by lazy { eid }

    /**
     * Whether the marker may overlap other markers; null if not set.
     * Stored as a number attribute: 1 for true, 0 for false, anything else for unset.
     */
    val shouldAllowOverlap: Boolean? by lazy {
        // The cast is to Long even though the constructors store Int values 1, 0 or -1; the
        // attribute is expected to come back as a Long, and any value other than 0 or 1, including
        // -1, reads as unset.
        when (getAttribute("shouldAllowOverlap") as Long) {
            0L -> false
            1L -> true
            else -> null
        }
    }
    
    /**
     * Builds the native marker feature with the given level in its location; the same point is
     * used for geometry and location.
     */
    constructor(
        identifier: String = UUID.randomUUID().toString(),
        latitude: Double,
        longitude: Double,
        text: String? = null,
        shouldAllowOverlap: Boolean? = null,
        level: Level
    ) : this(
        FeatureFactory.createMarker(
            GeoPoint(latitude, longitude).cppSharedPtr,
            Location(GeoPoint(latitude, longitude), level).cppSharedPtr,
            identifier,
            markerAttributes(text, shouldAllowOverlap)
        ).cppSharedPtr
    )

    /**
     * Same as the constructor above but the location carries no level.
     */
    constructor(
        identifier: String = UUID.randomUUID().toString(),
        latitude: Double,
        longitude: Double,
        text: String? = null,
        shouldAllowOverlap: Boolean? = null,
    ) : this(
        FeatureFactory.createMarker(
            GeoPoint(latitude, longitude).cppSharedPtr,
            Location(GeoPoint(latitude, longitude)).cppSharedPtr,
            identifier,
            markerAttributes(text, shouldAllowOverlap)
        ).cppSharedPtr
    )

    constructor(
        cppSharedPtr: CppSharedPtr
    ) : super(cppSharedPtr)

    /**
     * Returns a new marker wrapping a new feature pointer; this marker is left unchanged.
     */
    internal fun newPTRMapViewMarkerWithLevel(level: Level): PTRMapViewMarker {
        return PTRMapViewMarker(this.newFeaturePtrWithLevel(level))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PTRMapViewMarker

        // Markers are equal when their eid matches; hashCode uses eid as well.
        if (eid == other.eid) return true

        return false
    }

    override fun hashCode() = eid.hashCode()

    /**
     * The text which is displayed on the map.
     */
    open val text: String get() = this.title
}
