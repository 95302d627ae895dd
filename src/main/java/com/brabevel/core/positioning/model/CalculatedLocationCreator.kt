/*
 * Rebuilds a CalculatedLocation from a Parcel by reading one byte array, passing it to the native
 * deserializer and wrapping the returned shared pointer.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Creator class for [CalculatedLocation]
 */
class CalculatedLocationCreator internal constructor(): Parcelable.Creator<CalculatedLocation> {

    // ------------------------------------------------------------------------------------------
    // Parcelable.Creator<CalculatedLocation> implementation
    // ------------------------------------------------------------------------------------------

    override fun createFromParcel(source: Parcel): CalculatedLocation {
        // A null array from the parcel is replaced by an empty one, so the native call never
        // receives null.
        val serializedCalculatedLocation = source.createByteArray() ?: ByteArray(0)
        return CalculatedLocation(cppSharedPtr = CalculatedLocation.deserializeCalculatedLocation0(serializedCalculatedLocation = serializedCalculatedLocation))
    }

    override fun newArray(size: Int): Array<CalculatedLocation?> {
        return arrayOfNulls(size)
    }
}
