/*
 * Wraps a native path direction held through a shared pointer and exposes its location, node type,
 * direction type, instruction message, orientation, distance and duration as Kotlin values. Each
 * property calls its native getter only on first access and caches the result, so later reads do
 * not cross into native code. Missing native values become fixed fallbacks, which keeps every
 * non-location property non-null. Parceling writes these cached values field by field, and the
 * parcel constructor builds a fresh native object from them, so the restored instance is backed by
 * a different pointer.
 */
package com.brabevel.core.pathfinding.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr

class PathDirection(private val cppSharedPtr: CppSharedPtr) : Parcelable {

    /**
     * The location of this direction
     */
    val location: Location? by lazy {
        // Nullable, and it is the only property passed through without a fallback.
        getLocation0(cppSharedPtr)
    }

    /**
     * The node type code of the node associated with this path direction, "unknown" if not available
     */
    val nodeTypeCode: String by lazy {
        // A null native value becomes "unknown", and that text is what gets parceled, so a round
        // trip restores "unknown" rather than null.
        getNodeType0(cppSharedPtr) ?: "unknown"
    }

    /**
     * The type of Path direction
     */
    val directionType: PathDirectionType by lazy {
        // Falls back to InvalidDirectionType, whose code -1 is what writeToParcel stores.
        getDirectionType0(cppSharedPtr) ?: PathDirectionType.InvalidDirectionType
    }

    /**
     * The message (instruction) of this direction
     */
    val message: String by lazy {
        getMessage0(cppSharedPtr).orEmpty()
    }

    /**
     * The orientation of this direction
     */
    val orientation: Float by lazy {
        getOrientation0(cppSharedPtr)
    }

    /**
     * The distance of this direction in meters
     */
    val distanceInMeters: Float by lazy {
        getDistance0(cppSharedPtr)
    }

    /**
     * The distance of this direction in miles
     */
    val distanceInMiles: Float by lazy {
        // The native Float distance is widened to Double for conversion and then narrowed back. It
        // reads the distance natively again instead of using the cached distanceInMeters.
        getDistanceInMiles0(getDistance0(cppSharedPtr).toDouble()).toFloat()
    }

    /**
     * The distance of this direction in feet
     */
    val distanceInFeet: Float by lazy {
        getDistanceInFeet0(getDistance0(cppSharedPtr).toDouble()).toFloat()
    }

    /**
     * The estimated duration of this direction in seconds
     */
    val durationInSeconds: Float by lazy {
        getDuration0(cppSharedPtr)
    }

    /**
     * Convert meters to feet
     */
    fun convertToFeet(meters: Double) = getDistanceInFeet0(meters)

    /**
     * Convert meters to miles
     */
    fun convertToMiles(meters: Double) = getDistanceInMiles0(meters)

    /**
     * Compares six cached values; location is left out, so two directions at different locations
     * with identical values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PathDirection

        if (nodeTypeCode != other.nodeTypeCode) return false
        if (directionType != other.directionType) return false
        if (message != other.message) return false
        if (orientation != other.orientation) return false
        if (distanceInMeters != other.distanceInMeters) return false
        if (durationInSeconds != other.durationInSeconds) return false

        return true
    }

    /**
     * Must keep hashing exactly the fields equals compares, so that equal directions share a hash.
     */
    override fun hashCode(): Int {
        // hashCode uses the same field values as equals.
        var result = nodeTypeCode.hashCode()
        result = 31 * result + directionType.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + distanceInMeters.hashCode()
        result = 31 * result + durationInSeconds.hashCode()
        return result
    }

    /**
     * Is true if the direction type is a portal
     */
    val isPortalType: Boolean
        get() {
            // Six types count as portals; the generic Portal type (15) is not among them.
            return directionType == PathDirectionType.InterBuildingPortal ||
                    directionType == PathDirectionType.UpwardPortal ||
                    directionType == PathDirectionType.SameLevelPortal ||
                    directionType == PathDirectionType.DownwardPortal ||
                    directionType == PathDirectionType.EnterBuilding ||
                    directionType == PathDirectionType.ExitBuilding
        }

    companion object {

        init {
            // Runs when the class is initialized, so the native library is loaded before any
            // external function here is called.
            System.loadLibrary("multiplatform")
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PathDirection> {
            override fun createFromParcel(parcel: Parcel): PathDirection {
                // Delegates to the secondary constructor, which must read fields in the order
                // writeToParcel wrote them.
                return PathDirection(parcel)
            }

            override fun newArray(size: Int): Array<PathDirection?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        private external fun createCppPathDirection(location: Location?, nodeType: String, directionType: Int, message: String,
                                                    orientation: Float, distance: Float, duration: Float): CppSharedPtr
    }

    /**
     * Restores a direction from the fields written by [writeToParcel]
     */
    constructor(parcel: Parcel) : this(
        createCppPathDirection(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A null location, written when location was null, is restored as null.
                parcel.readParcelable(Location::class.java.classLoader, Location::class.java)
            } else {
                // Older platforms only offer the deprecated overload, so the version check picks
                // the API per device.
                @Suppress("DEPRECATION")
                parcel.readParcelable<Location>(Location::class.java.classLoader)
            },
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat()
        )
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is a contract with the parcel constructor; adding, removing or
     * reordering a write without matching the reads corrupts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.location, flags)
        parcel.writeString(this.nodeTypeCode)
        // Stores the enum's numeric code, not its ordinal, so the native side receives the same
        // integer the enum declares.
        parcel.writeInt(this.directionType.type)
        parcel.writeString(this.message)
        parcel.writeFloat(this.orientation)
        parcel.writeFloat(this.distanceInMeters)
        parcel.writeFloat(this.durationInSeconds)
    }

    private external fun getLocation0(cppSharedPtr: CppSharedPtr): Location?
    private external fun getNodeType0(cppSharedPtr: CppSharedPtr): String?
    private external fun getDirectionType0(cppSharedPtr: CppSharedPtr): PathDirectionType?
    private external fun getMessage0(cppSharedPtr: CppSharedPtr): String?
    private external fun getOrientation0(cppSharedPtr: CppSharedPtr): Float
    /**
     * Returns meters; the miles and feet properties both convert from this value.
     */
    private external fun getDistance0(cppSharedPtr: CppSharedPtr): Float
    private external fun getDistanceInMiles0(meters: Double): Double
    private external fun getDistanceInFeet0(meters: Double): Double
    private external fun getDuration0(cppSharedPtr: CppSharedPtr): Float

}
