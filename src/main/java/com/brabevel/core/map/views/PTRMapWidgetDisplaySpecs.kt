/*
 * Holds two display flags for the map widget and makes them Parcelable, writing each flag as one
 * byte and reading the bytes back in the same order.
 */
package com.brabevel.core.map.views

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

data class PTRMapWidgetDisplaySpecs(
    val isFullScreen: Boolean = true,
    val isEdgeToEdgeEnabled : Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM,
) : Parcelable {

    /**
     * Reads the bytes in the order writeToParcel writes them, and any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isFullScreen) 1 else 0)
        parcel.writeByte(if (isEdgeToEdgeEnabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PTRMapWidgetDisplaySpecs> {
        override fun createFromParcel(parcel: Parcel): PTRMapWidgetDisplaySpecs = PTRMapWidgetDisplaySpecs(parcel)

        override fun newArray(size: Int): Array<PTRMapWidgetDisplaySpecs?> = arrayOfNulls(size)
    }
}
