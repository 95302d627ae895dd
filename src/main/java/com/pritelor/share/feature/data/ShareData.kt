/*
 * Carries one share's content (a thumbnail, title, optional event and app labels, subtitle labels
 * and a link) and flattens it into a Parcel and back. Each writeToParcel writes fields in a fixed
 * order, and the matching Parcel constructor reads them in that same order, so adding, removing or
 * reordering a field means changing both sides together. Nullable labels are preceded by an int
 * flag: 0 for absent, 1 for present. Labels are written inline rather than through
 * writeParcelable.
 */
package com.pritelor.share.feature.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * Data for sharing.
 */
data class ShareData(
        val thumbnail: Bitmap,
        val title: String,
        val eventName: Label? = null,
        val appName: Label? = null,
        val subtitles: List<Label> = listOf(),
        val link: String
) : Parcelable {

    /**
     * Available labels.
     */
    data class Label(
        val icon: Int? = null,
        val text: String? = null
    ) : Parcelable {
        /**
         * The flag comes first, and the icon int follows only when the flag is nonzero, so the
         * second readInt is skipped for a null icon.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The also block runs before the outer writeInt, so a present icon is written as 1 and
            // then the value (icon 7 gives 1, 7), while a null icon writes just 0.
            parcel.writeInt(icon?.also { parcel.writeInt(1) } ?: 0)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Label> {
            override fun createFromParcel(parcel: Parcel): Label {
                return Label(parcel)
            }

            override fun newArray(size: Int): Array<Label?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null thumbnail, title or link in the parcel throws RuntimeException instead of building a
     * partial object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ShareData::class.java.classLoader) ?: throw RuntimeException("Parcel not initialized properly"),
        parcel.readString() ?: throw RuntimeException("Parcel not initialized properly"),
        if (parcel.readInt() == 0) null else Label(parcel),
        if (parcel.readInt() == 0) null else Label(parcel),
        0.until(parcel.readInt()).map {
            // map runs in index order, so each call reads the next label from the parcel in
            // sequence.
            Label(parcel)
        },
        parcel.readString() ?: throw RuntimeException("Parcel not initialized properly"))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(thumbnail, flags)
        parcel.writeString(title)
        eventName?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        appName?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeInt(subtitles.size)
        subtitles.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareData> {
        override fun createFromParcel(parcel: Parcel): ShareData {
            return ShareData(parcel)
        }

        override fun newArray(size: Int): Array<ShareData?> {
            return arrayOfNulls(size)
        }
    }
}
