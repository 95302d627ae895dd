/*
 * Holds the title, privacy policy link and optional top image resource for map onboarding, and
 * makes them Parcelable so the settings can be passed between Android components. The title and
 * link default to values read from the Pointr singleton when it is available.
 */
package com.brabevel.core.map.viewmodels

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr

data class PTRMapOnBoardingConfiguration(
    val appTitle: String = Pointr.getPointr()?.siteManager?.clientTitle ?: "Pointr",
    val privacyPolicyUrlString: String = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.privacyPolicyUrl ?: "",
    val topImageResId: Int? = null,
): Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so changing one order without
     * the other breaks unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appTitle)
        parcel.writeString(privacyPolicyUrlString)
        // writeValue stores a type marker with the value, so a null resource id survives the round
        // trip.
        parcel.writeValue(topImageResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTRMapOnBoardingConfiguration> {
        override fun createFromParcel(parcel: Parcel): PTRMapOnBoardingConfiguration {
            return PTRMapOnBoardingConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<PTRMapOnBoardingConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
