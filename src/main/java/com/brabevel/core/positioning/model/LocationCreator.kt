/*
 * Restores a Location from a Parcel as the counterpart of Location.writeToParcel, which writes the
 * serialize0 output as one byte array that deserialize0 turns back into a native instance.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Creator class for [Location]
 */
class LocationCreator internal constructor(): Parcelable.Creator<Location> {

    // ------------------------------------------------------------------------------------------
    // Parcelable.Creator<Location> implementation
    // ------------------------------------------------------------------------------------------

    override fun createFromParcel(source: Parcel): Location {
        // A null array falls back to an empty one, so deserialize0 never receives null.
        val serializedLocation = source.createByteArray() ?: ByteArray(0)
        return Location(cppSharedPtr = Location.deserialize0(bytes = serializedLocation))
    }

    override fun newArray(size: Int): Array<Location?> {
        return arrayOfNulls(size)
    }
}
