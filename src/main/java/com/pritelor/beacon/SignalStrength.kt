package com.pritelor.beacon

import android.os.Parcelable

/**
 * The strength of a beacon's signal as its provider measures it; comparable among one provider's values.
 */
interface SignalStrength : Parcelable, Comparable<SignalStrength> {

    fun getStrength(): Int
}
