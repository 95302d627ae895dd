/*
 * Wraps a native path node held through a shared pointer, and reads each property from native code
 * once, on first access, then caches it. Equality is decided by a native comparison, while the
 * hash comes from the portal group id. Parceling writes a string serialized by native code, and
 * the Parcel constructor deserializes it into a new pointer, so writeToParcel and CREATOR must
 * stay in step.
 */
package com.brabevel.core.pathfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr

/**
 * A converted node within a [Path][com.brabevel.core.pathfinding.model.Path].
 */
open class PathNode: LocationAware, Parcelable {

    // Location

    constructor(cppSharedPtr: CppSharedPtr): super(cppSharedPtr)

    /**
     * The portal group id this [PathNode] belongs to.
     */
    val portalGroupId: String by lazy { getPortalGroupId0(cppSharedPtr) }

    /**
     * The travel time to reach this [PathNode].
     */
    val travelTime: Double by lazy { getTravelTime0(cppSharedPtr) }

    /**
     * The type code of the node.
     */
    val typeCode: String by lazy { getTypeCode0(cppSharedPtr) }

    /**
     * Indicates whether this [PathNode] is a portal.
     */
    val isPortal: Boolean by lazy { isPortal0(cppSharedPtr) }

    // Equality
    
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Comparing exact classes means an instance of a subclass never equals a plain PathNode,
		// even when the native data match.
		if (javaClass != other?.javaClass) return false

        other as PathNode

        return isEqual0(cppSharedPtr, other.cppSharedPtr)
	}
	
    override fun hashCode(): Int {
        // Nodes that compare equal must share a portalGroupId for hash-based collections to work;
        // the first call here triggers a native read.
        return portalGroupId.hashCode()
    }

    // Parcelable
    
	override fun describeContents(): Int = 0
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(serialize0(cppSharedPtr))
	}
	
	companion object {
		init {
			// Loads the native library when the companion initializes, before its native members
			// such as deserialize0 can be called.
			System.loadLibrary("multiplatform")
		}
		
		@JvmField val CREATOR = object: Parcelable.Creator<PathNode> {
			override fun createFromParcel(parcel: Parcel): PathNode = PathNode(parcel)
			override fun newArray(size: Int): Array<PathNode?> = arrayOfNulls(size)
		}

        @JvmStatic
        private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean
		
		@JvmStatic
		private external fun deserialize0(serializedGraphNode: String): CppSharedPtr
	}
	
    /**
     * A null string from the parcel is passed on as an empty string.
     */
    constructor(parcel: Parcel): this(deserialize0(parcel.readString() ?: ""))

    @Suppress("PropertyName")
    private external fun getPortalGroupId0(cppSharedPtr: CppSharedPtr): String
    @Suppress("PropertyName")
    private external fun getTravelTime0(cppSharedPtr: CppSharedPtr): Double
    @Suppress("PropertyName")
    private external fun getTypeCode0(cppSharedPtr: CppSharedPtr): String
    @Suppress("PropertyName")
    private external fun isPortal0(cppSharedPtr: CppSharedPtr): Boolean
    private external fun serialize0(cppSharedPtr: CppSharedPtr): String
}
