/*
 * Wraps a native path held through a shared pointer and exposes its destination, directions, nodes
 * and user-to-path direction as Kotlin values fetched from native code. Parceling round-trips
 * through a native byte serialization: writeToParcel stores the bytes from serialize0, and CREATOR
 * rebuilds a new pointer with deserialize0.
 */
package com.brabevel.core.augmentedreality.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr

class ARPath(private val cppSharedPtr: CppSharedPtr): Parcelable {
    companion object {
        /**
         * Runs once when the class is initialized, so the native library is bound before any
         * external method is called.
         */
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ARPath> = object : Parcelable.Creator<ARPath> {
            override fun createFromParcel(source: Parcel): ARPath {
                // A null array is replaced by an empty one so the native call never receives null.
                val byteArray = source.createByteArray() ?: ByteArray(0)
                return ARPath(deserialize0(byteArray))
            }

            override fun newArray(size: Int): Array<ARPath?> = arrayOfNulls(size)
        }

        @JvmStatic
        private external fun deserialize0(serializedPath: ByteArray): CppSharedPtr
    }

    private external fun getDestination0(cppSharedPtr: CppSharedPtr): LocationAware

    private external fun getDirections0(cppSharedPtr: CppSharedPtr): List<PathDirection>

    private external fun getNodes0(cppSharedPtr: CppSharedPtr): List<ARPathNode>

    private external fun getUserToPathDirection0(cppSharedPtr: CppSharedPtr): Double

    private external fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray

    /**
     * Each property calls into native code only on first access, then caches the result for this
     * instance.
     */
    val destination: LocationAware by lazy { getDestination0(cppSharedPtr) }
    val directions: List<PathDirection> by lazy { getDirections0(cppSharedPtr) }
    val nodes: List<ARPathNode> by lazy { getNodes0(cppSharedPtr) }
    val userToPathDirection: Double by lazy { getUserToPathDirection0(cppSharedPtr) }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(serialize0(cppSharedPtr))
    }
}
