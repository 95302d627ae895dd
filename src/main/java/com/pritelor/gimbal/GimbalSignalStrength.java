/*
 * Holds one RSSI reading as a SignalStrength that Android can pass in a Parcel. The reading is
 * written and read back as a single int, so writeToParcel and the Parcel constructor must stay in
 * step.
 */
package com.pritelor.gimbal;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.beacon.SignalStrength;

public class GimbalSignalStrength implements SignalStrength {
    private final int mRssi;

    public GimbalSignalStrength(int rssi) {
        mRssi = rssi;
    }

    @Override
    public int getStrength() {
        return mRssi;
    }

    @Override
    public int compareTo(SignalStrength signalStrength) {
        if (signalStrength instanceof GimbalSignalStrength) {
            // Subtracts the raw readings: -60 against -70 gives 10, so the less negative, stronger
            // reading sorts higher.
            return mRssi - ((GimbalSignalStrength) signalStrength).getRssi();

        } else {
            // Any SignalStrength of another type compares as equal.
            return 0;
        }
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public String toString() {
        return "Strength = " + mRssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the one int that writeToParcel writes.
     */
    public GimbalSignalStrength(Parcel in) {
        mRssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRssi);
    }

    public static final Parcelable.Creator<GimbalSignalStrength> CREATOR = new Parcelable.Creator<GimbalSignalStrength>() {
        @Override
        public GimbalSignalStrength createFromParcel(Parcel in) {
            return new GimbalSignalStrength(in);
        }

        @Override
        public GimbalSignalStrength[] newArray(int size) {
            return new GimbalSignalStrength[size];
        }
    };
}
