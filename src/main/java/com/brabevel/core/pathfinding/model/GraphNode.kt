/*
 * Wraps a native pathfinding graph node behind a shared pointer. Portal data is read from native
 * code on first access and then cached. Equality is decided by a native comparison, while hashing
 * uses only the portal group id. Parceling stores the node as a single native-serialised string
 * and rebuilds it through deserialize0.
 */
package com.brabevel.core.pathfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.geojson.Feature
import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import kotlin.jvm.JvmField

class GraphNode(cppSharedPtr: CppSharedPtr) : Feature(cppSharedPtr), Parcelable {

    /**
     * Fetched from native code on first use and then cached. A null result becomes an empty
     * string, so every node without a group shares one hash value.
     */
    val portalGroupId by lazy {
         getPortalGroupId0(cppSharedPtr) ?: ""
    }

    val isPortal by lazy {
         isPortal0(cppSharedPtr)
    }

     override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Rejects null and any object of another class before paying for the native comparison.
        if (GraphNode::class.java != other?.javaClass) {
            return false
        }

        val nodeModel: GraphNode = other as GraphNode
        return isEqual0(
            cppSharedPtr,
            nodeModel.cppSharedPtr
        )
    }

    /**
     * Equality and hashing stay consistent only if nodes that compare equal natively report the
     * same portal group id. The first call here triggers the lazy native fetch.
     */
    override fun hashCode(): Int {
        return portalGroupId.hashCode()
    }

    /**
     * Reads back the one string that writeToParcel wrote. A missing string is replaced by an empty
     * one before deserialisation.
     */
    constructor(parcel: Parcel) : this(
        deserialize0(
            parcel.readString() ?: ""
        )
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(serialize0(cppSharedPtr))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GraphNode?> {
            override fun createFromParcel(parcel: Parcel): GraphNode? {
                return GraphNode(parcel)
            }

            override fun newArray(size: Int): Array<GraphNode?>?
                    = arrayOfNulls(size)
        }

        @JvmStatic private external fun deserialize0(serializedGraphNode: String): CppSharedPtr
        init {
            System.loadLibrary("multiplatform")
        }
    }

    private external fun getPortalGroupId0(cppSharedPtr: CppSharedPtr): String?
    private external fun isPortal0(cppSharedPtr: CppSharedPtr): Boolean
    private external fun serialize0(cppSharedPtr: CppSharedPtr): String
    private external fun isEqual0(thisCppSharedPtr: CppSharedPtr?, otherCppSharedPtr: CppSharedPtr?): Boolean
}
