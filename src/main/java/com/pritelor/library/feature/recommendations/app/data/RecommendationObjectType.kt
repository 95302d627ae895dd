/*
 * Identifies a recommended object's type and optional subtype, and is Parcelable so it can be
 * passed in Android bundles.
 */
package com.pritelor.library.feature.recommendations.app.data

import android.os.Parcel
import android.os.Parcelable

data class RecommendationObjectType @JvmOverloads constructor(
    val type: String,
    val subtype: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(subtype)
    }
    companion object CREATOR : android.os.Parcelable.Creator<RecommendationObjectType> {
        /**
         * Reads in the order writeToParcel wrote: type first, then the nullable subtype. A null
         * type string throws here.
         */
        override fun createFromParcel(parcel: android.os.Parcel) = RecommendationObjectType(parcel.readString()!!, parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<RecommendationObjectType?>(size)
    }
}
