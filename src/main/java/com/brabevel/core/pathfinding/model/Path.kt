package com.brabevel.core.pathfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.internal.orElse

/**
 * Thin wrapper over a native path object held through cppSharedPtr; every property is fetched from
 * native code on first access and cached by lazy, so later native changes are not reflected.
 */
class Path internal constructor(internal val cppSharedPtr: CppSharedPtr) : Parcelable {

    /**
     * The identifier of the Path instance if it is used as an active path. NULL by default.
     * Set internally.
     */
    var pathIdentifier: String? = null
        internal set

    /**
     * Set to `true` if updates of the active path are suspended.
     * Defaults to `false`.
     */
    internal var isSuspended: Boolean = false

    /**
     * Set to `true` if the active path is used for Path interaction.
     */
    private var isPathInteractive: Boolean = false

    /**
     * The source of the path
     */
    val source: LocationAware by lazy {
        getSource0(cppSharedPtr)
    }

    /**
     * The destination of the path
     */
    val destination: LocationAware? by lazy {
        // A missing destination is logged and surfaced as null rather than thrown, so callers must
        // handle a path with no destination.
        getDestination0(cppSharedPtr).orElse {
            Plog.w("Destination null. Returning null")
            null
        }
    }

    /**
     * Simplified nodes of the path
     */
    val directionNodes: List<PathNode> by lazy {
        // Null list lookups from native code become an empty list after a warning, so an empty
        // result can mean either no nodes or a failed lookup.
        getDirectionNodes0(cppSharedPtr).orElse {
            Plog.w("DirectionNodes null. Returning empty list")
            listOf()
        }
    }

    /**
     * The [PathDirection]s on the path.
     */
    val directions: List<PathDirection> by lazy {
        getDirections0(cppSharedPtr).orElse {
            Plog.w("Directions is null. Returning empty list")
            listOf()
        }
    }

    /**
     * Walking distance of the path
     */
    val walkingDistance: Double by lazy {
        getWalkingDistance0(cppSharedPtr)
    }

    /**
     * The estimated time to travel the path in minutes
     */
    val travelTimeInMinutes: Double by lazy {
        getTravelTimeInMinutes0(cppSharedPtr)
    }

    /**
     * The estimated time to travel the path
     */
    val travelTime: Double by lazy {
        getTravelTime0(cppSharedPtr)
    }

    /**
     * All nodes of the path. See [directionNodes] for simplified
     */
    val nodes: List<PathNode> by lazy {
        getNodes0(cppSharedPtr).orElse {
            Plog.w("Nodes is null. Returning empty list")
            listOf()
        }
    }

    val metroNodes: List<PathNode> by lazy {
        getMetroNodes0(cppSharedPtr).orElse {
            Plog.w("SimplifiedNodes is null. Returning empty list")
            listOf()
        }
    }

    /**
     * The last [PathNode] of the path
     */
    val lastNode: PathNode? by lazy {
        // Built from nodes, so an empty node list yields null here.
        nodes.lastOrNull()
    }

    /**
     * A boolean value indicating that this path is an indoor path or not. Returns true if the first node of the path
     * has a valid indoor location, otherwise false
     */
    val isIndoorPath: Boolean
        @Suppress("UNNECESSARY_SAFE_CALL")
        get() {
            // Indoor means the first node's location passes isValid(); an empty path is never
            // indoor.
            return nodes?.firstOrNull()?.location?.isValid ?: false
        }

    /**
     * A boolean value indicating whether the path is an outdoor path or not.
     * Returns true if the first node of the path has no valid indoor location but a valid geo-location
     * within a valid site, otherwise false.
     */
    val isOutdoorPath: Boolean
        @Suppress("UNNECESSARY_SAFE_CALL")
        get() {
            // Order matters: a valid indoor location rules out outdoor before the geo and site
            // checks run, so a path is never both indoor and outdoor.
            nodes?.firstOrNull()?.location?.let {
                if (it.isValid) {
                    return false
                }
                if (!it.isGeoValid) {
                    return false
                }
                val site = it.site
                // Outdoor also needs a site whose internal identifier is not the invalid sentinel;
                // a null site gives false.
                if (site != null && site.internalIdentifier != PositioningTypes.INVALID_INTEGER) {
                    return true
                }
            }

            return false
        }

    /**
     * The walking distance in miles
     */
    val walkingDistanceInMiles: Double by lazy {
        // Reads the distance from native code again instead of reusing walkingDistance, then
        // converts the meters to miles.
        getDistanceInMiles0(getWalkingDistance0(cppSharedPtr))
    }

    /**
     * The walking distance in feet
     */
    val walkingDistanceInFeet: Double by lazy {
        getDistanceInFeet0(getWalkingDistance0(cppSharedPtr))
    }

    /**
     * Convert meters to feet
     */
    fun convertToFeet(meters: Double) = getDistanceInFeet0(meters)

    /**
     * Convert meters to miles
     */
    fun convertToMiles(meters: Double) = getDistanceInMiles0(meters)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so a subclass instance never equals a Path.
        if (javaClass != other?.javaClass) return false

        other as Path
        // Equality is decided by native comparison of the underlying objects, not by the cached
        // Kotlin fields.
        return isEqual0(cppSharedPtr, other.cppSharedPtr
        )
    }

    override fun hashCode(): Int {
        // Hashes the value returned by get(), while equals uses isEqual0; the two agree only if
        // equal native objects return equal values from get().
        return cppSharedPtr.get().hashCode()
    }

    companion object {
        init {
            // The native library must be loaded before any external function in this class runs;
            // the companion initializer does this on first use of the class.
            System.loadLibrary("multiplatform")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Path> = object : Parcelable.Creator<Path> {
            override fun createFromParcel(parcel: Parcel): Path {
                // A null byte array in the parcel is passed on as an empty array, so deserialize0
                // must handle empty input.
                val buffer = parcel.createByteArray() ?: ByteArray(0)
                return Path(deserialize0(buffer))
            }

            override fun newArray(size: Int): Array<Path?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        private external fun deserialize0(serializedPath: ByteArray): CppSharedPtr
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole path is serialized natively into one byte array, matching createFromParcel's
        // single createByteArray read.
        parcel.writeByteArray(serialize0(cppSharedPtr))
    }

    private external fun getDirectionNodes0(cppSharedPtr: CppSharedPtr): List<PathNode>?
    private external fun getDirections0(cppSharedPtr: CppSharedPtr): List<PathDirection>?
    private external fun getDestination0(cppSharedPtr: CppSharedPtr): LocationAware?
    private external fun getSource0(cppSharedPtr: CppSharedPtr): LocationAware
    private external fun getWalkingDistance0(cppSharedPtr: CppSharedPtr): Double
    private external fun getTravelTimeInMinutes0(cppSharedPtr: CppSharedPtr): Double
    private external fun getTravelTime0(cppSharedPtr: CppSharedPtr): Double
    private external fun getNodes0(cppSharedPtr: CppSharedPtr): List<PathNode>?
    private external fun getMetroNodes0(cppSharedPtr: CppSharedPtr): List<PathNode>?
    private external fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray?
    private external fun isEqual0(cppSharedPtr1: CppSharedPtr, cppSharedPtr2: CppSharedPtr): Boolean
    private external fun getDistanceInMiles0(meters: Double): Double
    private external fun getDistanceInFeet0(meters: Double): Double
}
