/*
 * Wraps a native calculated position held behind a CppSharedPtr, adding location type, state,
 * accuracy, heading and timestamp on top of Location. The secondary constructor and copy build a
 * new native object through createCalculatedLocation0, passing each enum as its ordinal. The
 * getters read fields back through per-field native calls and cache them lazily. Parcelling goes
 * through a native byte serialization, and toAndroidLocation converts the result to the platform
 * location type.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.Utils

/**
 * Wraps an existing native object without making a native call; each field is fetched only on
 * first access.
 */
class CalculatedLocation(cppSharedPtr: CppSharedPtr) : Location(cppSharedPtr) {
    /**
     * Builds a fresh native object. Omitted lat, lon and heading use the invalid sentinel, and a
     * null timestamp becomes the current wall-clock time in milliseconds.
     */
    @JvmOverloads
    constructor(
        lat: Double = PositioningTypes.INVALID_FLOAT,
        lon: Double = PositioningTypes.INVALID_FLOAT,
        site: Site? = null,
        building: Building? = null,
        levelInfo: Level? = null,
        locationType: LocationType = LocationType.UNKNOWN,
        locationState: LocationState = LocationState.UNKNOWN,
        accuracy: Double = 0.0,
        heading: Double = PositioningTypes.INVALID_FLOAT,
        headingAccuracy: Double = 0.0,
        headingAccuracyClass: HeadingAccuracyClass = HeadingAccuracyClass.LOW,
        timestamp: Long? = null
    ) : this(
        createCalculatedLocation0(
            lat = lat,
            lon = lon,
            site = site?.cppSharedPtr,
            building = building?.cppSharedPtr,
            level = levelInfo?.cppSharedPtr,
            locationType = locationType.ordinal,
            locationState = locationState.ordinal,
            accuracy = accuracy,
            heading = heading,
            orientationAccuracy = headingAccuracy,
            headingAccuracyClass = headingAccuracyClass.ordinal,
            timestamp = timestamp ?: System.currentTimeMillis()
        )
    )

    /**
     * A null argument keeps this object's value, so copy cannot clear site, building or level back
     * to null. Timestamp is the exception: a null falls back to the current time, not to
     * this.timestamp.
     */
    @JvmOverloads
    fun copy(
        lat: Double? = null,
        lon: Double? = null,
        site: Site? = null,
        building: Building? = null,
        level: Level? = null,
        locationType: LocationType? = null,
        locationState: LocationState? = null,
        accuracy: Double? = null,
        heading: Double? = null,
        headingAccuracy: Double? = null,
        headingAccuracyClass: HeadingAccuracyClass? = null,
        timestamp: Long? = null
    ): CalculatedLocation = CalculatedLocation(
            createCalculatedLocation0(
                lat = lat ?: this.lat,
                lon = lon ?: this.lon,
                site = site?.cppSharedPtr ?: this.site?.cppSharedPtr,
                building = building?.cppSharedPtr ?: this.building?.cppSharedPtr,
                level = level?.cppSharedPtr ?: this.level?.cppSharedPtr,
                locationType = locationType?.ordinal ?: this.type.ordinal,
                locationState = locationState?.ordinal ?: this.state.ordinal,
                accuracy = accuracy ?: this.accuracy,
                heading = heading ?: this.heading,
                orientationAccuracy = headingAccuracy ?: this.headingAccuracy,
                headingAccuracyClass = headingAccuracyClass?.ordinal ?: this.headingAccuracyClass.ordinal,
                timestamp = timestamp ?: System.currentTimeMillis()
            )
        )

    /**
     * Native codes 1..3 match the ordinals the constructors send. Any other code, including 0,
     * reads as UNKNOWN.
     */
    val type: LocationType by lazy {
        when (getType0(cppSharedPtr)) {
            1 -> LocationType.OUTDOOR
            2 -> LocationType.TRANSITION
            3 -> LocationType.INDOOR
            else -> LocationType.UNKNOWN
        }
    }

    /**
     * Codes 0..2 match the ordinals of LOST, FADED and ACTIVE; anything else becomes UNKNOWN.
     */
    val state: LocationState by lazy {
        when (getState0(cppSharedPtr)) {
            0 -> LocationState.LOST
            1 -> LocationState.FADED
            2 -> LocationState.ACTIVE
            else -> LocationState.UNKNOWN
        }
    }

    /**
     * Each property is read from native once, on first access, and then cached for the lifetime of
     * this wrapper.
     */
    val accuracy: Double by lazy { getAccuracy0(cppSharedPtr) }
    val heading: Double by lazy { getHeading0(cppSharedPtr) }
    val headingAccuracy: Double by lazy { getHeadingAccuracy0(cppSharedPtr) }
    /**
     * Only code 1 yields HIGH; every other value, including out-of-range ones, reads as LOW.
     */
    val headingAccuracyClass: HeadingAccuracyClass by lazy {
        when (getHeadingAccuracyClass0(cppSharedPtr)) {
            1 -> HeadingAccuracyClass.HIGH
            else -> HeadingAccuracyClass.LOW
        }
    }
    val timestamp: Long by lazy { getTimestamp0(cppSharedPtr) }

    /**
     * Declaration order is what reaches native, because the constructors send ordinals. Reordering
     * the entries would shift every stored type.
     */
    enum class LocationType {
        UNKNOWN,
        OUTDOOR,
        TRANSITION,
        INDOOR
    }

    /**
     * UNKNOWN comes last, so its ordinal 3 lands in the getter's else branch and still reads back
     * as UNKNOWN.
     */
    enum class LocationState {
        LOST,
        FADED,
        ACTIVE,
        UNKNOWN
    }

    enum class HeadingAccuracyClass {
        LOW,
        HIGH
    }

    /**
     * Timestamp is not compared, so two fixes that differ only in time are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CalculatedLocation) {
            return false
        }

        return super.equals(other) &&
                type == other.type &&
                state == other.state &&
                accuracy == other.accuracy &&
                heading == other.heading &&
                headingAccuracy == other.headingAccuracy &&
                headingAccuracyClass == other.headingAccuracyClass
    }

    /**
     * Combines the same fields as equals and also leaves out timestamp, so equal objects hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + heading.hashCode()
        result = 31 * result + headingAccuracy.hashCode()
        result = 31 * result + headingAccuracyClass.hashCode()
        return result
    }

    fun toAndroidLocation(): android.location.Location {
        return android.location.Location("POINTR").apply {
            latitude = lat
            longitude = lon
            // Heading and heading accuracy both pass through Utils.mapAngleFromSDKToMaplibre
            // before being narrowed to Float.
            bearing = Utils.mapAngleFromSDKToMaplibre(heading).toFloat()
            // Accuracy below 5 is reported as 0. For example, 3.2 becomes 0f, while 7.5 stays
            // 7.5f.
            accuracy = if (this@CalculatedLocation.accuracy < 5) 0f else this@CalculatedLocation.accuracy.toFloat()
            bearingAccuracyDegrees = Utils.mapAngleFromSDKToMaplibre(headingAccuracy).toFloat()
        }
    }

    companion object {
        /**
         * The native library must be loaded before any external function in this class can be
         * called.
         */
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CalculatedLocation> = CalculatedLocationCreator()

        @JvmStatic
        external fun createCalculatedLocation0(
            lat: Double,
            lon: Double,
            site: CppSharedPtr?,
            building: CppSharedPtr?,
            level: CppSharedPtr?,
            locationType: Int,
            locationState: Int,
            accuracy: Double,
            heading: Double,
            orientationAccuracy: Double,
            headingAccuracyClass: Int,
            timestamp: Long
        ): CppSharedPtr

        /**
         * Takes a serialized byte array, the same form writeToParcel emits, and returns a new
         * native pointer.
         */
        @JvmStatic
        external fun deserializeCalculatedLocation0(serializedCalculatedLocation: ByteArray): CppSharedPtr
    }

    private external fun getType0(cppSharedPtr: CppSharedPtr): Int
    private external fun getState0(cppSharedPtr: CppSharedPtr): Int
    private external fun getAccuracy0(cppSharedPtr: CppSharedPtr): Double
    private external fun getHeading0(cppSharedPtr: CppSharedPtr): Double
    private external fun getHeadingAccuracy0(cppSharedPtr: CppSharedPtr): Double
    private external fun getHeadingAccuracyClass0(cppSharedPtr: CppSharedPtr): Int
    private external fun getTimestamp0(cppSharedPtr: CppSharedPtr): Long

    /**
     * Writes only the native serialization, as a single byte array, and ignores flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(serializeCalculatedLocation0(cppSharedPtr))
    }

    private external fun serializeCalculatedLocation0(cppSharedPtr: CppSharedPtr): ByteArray
}
