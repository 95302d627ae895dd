package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

/**
 * Class, representing geographical point with the floor indication.
 *
 * This is the Kotlin wrapper around the native location instance.
 *
 * Instances of this class can be [serialized / parcelized](https://developer.android.com/reference/android/os/Parcelable)
 * for sending to broadcast receivers, activities, services hence they are usable via Intents.
 *
 * ## See also
 *
 * - [CalculatedLocation]
 */
open class Location: LocationAware, Parcelable {

    // ------------------------------------------------------------------------------------------
    // Properties, lazy cached
    // ------------------------------------------------------------------------------------------

    /**
     * Get latitude
     *
     * ### See also
     *
     * - [Location.getLat0]
     */
    open val lat: Double by lazy {
        // Read from the native instance once on first access and cached, so later changes to the
        // native side are not seen here.
        getLat0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Get longitude
     *
     * ### See also
     *
     * - [Location.getLon0]
     */
    open val lon: Double by lazy {
        getLon0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Get corresponding [GeoPoint], containing latitude and longitude of location
     *
     * ### See also
     *
     * - [Location.getGeoPoint0]
     */
    open val geoPoint: GeoPoint by lazy {
        getGeoPoint0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Get corresponding [Site]
     *
     * ### See also
     *
     * - [Location.getSite0]
     */
    open val site: Site? by lazy {
        // An invalid site identifier short-circuits to null before any native lookup or site
        // manager query is made.
        if (siteIdentifier == PositioningTypes.INVALID_INTEGER) {
            return@lazy null
        }

        // The native instance's own site is preferred; the site manager is only a fallback when
        // the native side holds none.
        val siteCppSharedPtr = getSite0(cppSharedPtr = cppSharedPtr)
        if (siteCppSharedPtr != null) {
            return@lazy Site(cppSharedPtr = siteCppSharedPtr)
        }

        // Null when no Pointr instance or site manager is available, so callers must handle a
        // missing site even with a valid identifier.
        Pointr.getPointr()?.siteManager?.getSite(siteIdentifier = siteIdentifier)
    }

    /**
     * Get corresponding site identifier
     *
     * ### See also
     *
     * - [Location.getSiteIdentifier0]
     */
    open val siteIdentifier: Int by lazy {
        getSiteIdentifier0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Get corresponding [Building]
     *
     * ### See also
     *
     * - [Location.getBuilding0]
     */
    open val building: Building? by lazy {
        // Same order as site: an invalid identifier gives null, then the native building, then the
        // site manager lookup.
        if (buildingIdentifier == PositioningTypes.INVALID_INTEGER) {
            return@lazy null
        }

        val buildingCppSharedPtr = getBuilding0(cppSharedPtr = cppSharedPtr)
        if (buildingCppSharedPtr != null) {
            return@lazy Building(cppSharedPtr = buildingCppSharedPtr)
        }

        Pointr.getPointr()?.siteManager?.getBuilding(buildingId = buildingIdentifier)
    }

    /**
     * Get corresponding building identifier
     *
     * ### See also
     *
     * - [Location.getBuildingIdentifier0]
     */
    open val buildingIdentifier: Int by lazy {
        getBuildingIdentifier0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Get corresponding [Level]
     *
     * ### See also
     *
     * - [Location.getLevel0]
     */
    open val level: Level? by lazy {
        // A level needs both a valid index and a valid building identifier, because the fallback
        // resolves it through its building.
        if (levelIndex == PositioningTypes.INVALID_INTEGER) {
            return@lazy null
        }

        if (buildingIdentifier == PositioningTypes.INVALID_INTEGER) {
            return@lazy null
        }

        // The level from the native instance wins over the site manager's copy when present.
        val levelCppSharedPtr = getLevel0(cppSharedPtr = cppSharedPtr)
        if (levelCppSharedPtr != null) {
            return@lazy Level(cppSharedPtr = levelCppSharedPtr)
        }

        // Matches by index among the building's levels; gives null if the building, its levels or
        // a matching index is missing.
        Pointr.getPointr()?.siteManager?.getBuilding(buildingId = buildingIdentifier)?.levels?.firstOrNull { (levelIndex == it.index) }
    }

    /**
     * Get corresponding [Level] index
     *
     * ### See also
     *
     * - [Location.getLevelIndex0]
     */
    open val levelIndex: Int by lazy {
        getLevelIndex0(cppSharedPtr = cppSharedPtr)
    }

    // ------------------------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------------------------

    /**
     * Public constructor
     *
     * Constructs Location object from [GeoPoint] and [Level].
     * Obtains cpp instance via [createLocation].
     *
     * @param latLon geographical position.
     * @param level Level for location.
     */
    constructor(latLon: GeoPoint, level: Level): this(cppSharedPtr = createLocation(latLon, level))

    /**
     * Public constructor
     *
     * Constructs Location object from [GeoPoint]
     * Obtains cpp instance via [createLocationFromLatLon].
     *
     * @param latLon geographical position.
     */
    constructor(latLon: GeoPoint): this(cppSharedPtr = createLocationFromLatLon(latLon))

    /**
     * Construction via CppSharedPtr
     *
     * @param cppSharedPtr C++ instance shared pointer
     */
    internal constructor(cppSharedPtr: CppSharedPtr): super(cppSharedPtr = cppSharedPtr)

    // ------------------------------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------------------------------

    /**
     * Overrides default [Any.equals], checks lat, lon and level equality
     *
     * @param other - another instance to compare with
     * @return true if equal, otherwise false
     */
    override fun equals(other: Any?): Boolean {
        // Equality uses lat, lon and level only; site, building and any other native fields are
        // ignored, and comparing levels may trigger their lazy lookups.
        if (other is Location) {
            // Doubles are compared with ==, so 0.0 equals -0.0 while NaN never equals itself,
            // unlike the bit-based hash.
            return (lat == other.lat) && (lon == other.lon) && level == other.level
        }

        return false
    }

    /**
     * Override default [Any.hashCode],
     * uses component hashes
     *
     * @return instance hash code
     */
    override fun hashCode(): Int {
        // Bit patterns feed the hash so the result follows the double values; two locations can be
        // equal yet hash differently when lat is 0.0 and -0.0.
        val latBits = lat.toBits()
        val lonBits = lon.toBits()
        // 31 * latBits is computed on Long, while lon is folded by XOR-ing its high and low 32
        // bits, as Double.hashCode does.
        var result = (31 * latBits) + (lonBits xor (lonBits ushr 32)).toInt()

        // Level hash is mixed in last; a missing level contributes 0.
        result = (31 * result) + (level?.hashCode() ?: 0)

        // The Long result is truncated to its low 32 bits.
        return result.toInt()
    }

    /**
     * Override default [Any.toString],
     * generates basic descriptive representation
     *
     * @return instance descriptive string
     */
    override fun toString(): String {
        return "($lat, $lon) R = " + " @" + level + " "
    }

    // ------------------------------------------------------------------------------------------
    // Parcelable
    // ------------------------------------------------------------------------------------------

    /**
     * Writes itself to parcel, uses [serialize0] inside.
     *
     * @param dest - where to write
     * @param flags - writing attributes
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The whole native instance is written as one byte array; LocationCreator reads it back
        // with createByteArray, so the two must stay in step.
        dest.writeByteArray(serialize0(cppSharedPtr = cppSharedPtr))
    }

    /**
     * Override default [android.os.Parcelable.describeContents]
     *
     * @return parcelable inner significant data indicator
     */
    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    // ------------------------------------------------------------------------------------------
    // MISC
    // ------------------------------------------------------------------------------------------

    /**
     * Indicate if represents valid geographical point
     *
     * @return true if related latitude and longitude are valid, otherwise false
     */
    open val isGeoValid: Boolean
        get() {
        return isGeoValid0(cppSharedPtr = cppSharedPtr)
    }

    /**
     * Check validity of instance
     *
     * ### See also
     * - [Location.isValid0]
     *
     * @return true if valid, otherwise false
     */
    open val isValid: Boolean
        get() {
        return isValid0(cppSharedPtr = cppSharedPtr)
    }

    private external fun getLat0(cppSharedPtr: CppSharedPtr): Double

    private external fun getLon0(cppSharedPtr: CppSharedPtr): Double

    private external fun getGeoPoint0(cppSharedPtr: CppSharedPtr): GeoPoint

    private external fun getSite0(cppSharedPtr: CppSharedPtr): CppSharedPtr?
    private external fun getSiteIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr?
    private external fun getBuildingIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getLevel0(cppSharedPtr: CppSharedPtr): CppSharedPtr?
    private external fun getLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    private external fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray

    private external fun isGeoValid0(cppSharedPtr: CppSharedPtr): Boolean
    private external fun isValid0(cppSharedPtr: CppSharedPtr): Boolean

    companion object {

        @JvmStatic
        internal external fun deserialize0(bytes: ByteArray): CppSharedPtr

        /**
         * Create location from geographical latitude and longitude pair
         * @param lat latitude
         * @param lon longitude
         * @return new location from coordinates
         */
        @JvmStatic
        external fun createLocationFromLatLon0(lat: Double, lon: Double): CppSharedPtr

        /**
         * Creates location from site, building, level and latitude-longitude pair
         * @param lat latitude
         * @param lon longitude
         * @param site location Site, can be nullptr
         * @param building location Building, can be nullptr
         * @param level location Level, can be nullptr
         * @return new location from {site, building, level, coordinates}
         */
        @JvmStatic
        external fun createLocation0(lat: Double, lon: Double, site: CppSharedPtr?, building: CppSharedPtr?, level: CppSharedPtr?): CppSharedPtr

        /**
         * Obtains cpp instance for the given geographical position on the given level
         */
        private fun createLocation(latLon: GeoPoint, level: Level): CppSharedPtr {
            val building = level.building
            // Site and building come from the level's building when known; with no building both
            // go down as null while the level is always passed.
            return createLocation0(latLon.lat, latLon.lon, building?.site?.cppSharedPtr, building?.cppSharedPtr, level.cppSharedPtr)
        }

        /**
         * Obtains cpp instance for the given geographical position
         */
        private fun createLocationFromLatLon(latLon: GeoPoint): CppSharedPtr {
            return createLocationFromLatLon0(latLon.lat, latLon.lon)
        }

        // ------------------------------------------------------------------------------------------
        // Library loading
        // ------------------------------------------------------------------------------------------

        init {
            // The native library must be loaded before any external method on Location is called,
            // hence loading in the companion init.
            System.loadLibrary("multiplatform")
        }

        /**
         * Implements [Parcelable.Creator] for [Location]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = LocationCreator()
    }
}
