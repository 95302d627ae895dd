/*
 * Extends PathNode with an AR location and native-backed equality, hashing and parceling. A node
 * is written to a Parcel as the string from serialize0. The secondary constructor rebuilds it by
 * passing that string to deserialize0, which returns a fresh pointer.
 */
package com.brabevel.core.augmentedreality.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.pathfinding.model.PathNode
import com.brabevel.core.positioning.model.ARLocation
import com.brabevel.core.util.CppSharedPtr

class ARPathNode(cppSharedPtr: CppSharedPtr) : PathNode(cppSharedPtr) {
    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ARPathNode> = object : Parcelable.Creator<ARPathNode> {
            override fun createFromParcel(parcel: Parcel): ARPathNode {
                return ARPathNode(parcel)
            }

            override fun newArray(size: Int): Array<ARPathNode?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        private external fun deserialize0(serializedGraphNode: String): CppSharedPtr

        @JvmStatic
        private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean
    }

    private external fun getARLocation0(cppSharedPtr: CppSharedPtr): ARLocation

    private external fun serialize0(cppSharedPtr: CppSharedPtr): String

    /**
     * Fetched from native code on first access and cached for this node.
     */
    val arLocation: ARLocation by lazy { getARLocation0(cppSharedPtr) }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serialize0(cppSharedPtr))
    }

    /**
     * A missing string is replaced so deserialize0 always receives a non-null argument.
     */
    constructor(parcel: Parcel): this(deserialize0(parcel.readString() ?: ""))

    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            // Requires the exact same runtime class, so this method returns false for a plain
            // PathNode or any subclass, even if the native data matches.
            javaClass != other?.javaClass -> false
            else -> {
                other as ARPathNode

                isEqual0(cppSharedPtr, other.cppSharedPtr)
            }
        }

    /**
     * Serializes on every call. This hash stays consistent with equals only while nodes that
     * isEqual0 reports as equal produce identical strings.
     */
    override fun hashCode(): Int = serialize0(cppSharedPtr).hashCode()
}
