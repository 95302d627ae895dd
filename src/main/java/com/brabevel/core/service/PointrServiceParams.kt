/*
 * Carries the title, text, small icon and activity class for the foreground service notification
 * in two forms: a Parcel for an Intent extra and a JSON string for storage. The JSON form goes
 * through the shared gson instance, which sends both serialize and deserialize through
 * PointrServiceParamsAdapter, so key names and order are set there. The Parcel form writes and
 * reads the four fields in one fixed order.
 */
package com.brabevel.core.service

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Parameters related with the notification of Pointr ForegroundService
 */
@Keep
data class PointrServiceParams(
    val title: String,
    val description: String,
    val smallIconRes: Int,
    val targetActivity: Class<out Activity?>
) : Parcelable
{
    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<PointrServiceParams> = object : Parcelable.Creator<PointrServiceParams>
        {
            override fun createFromParcel(parcel: Parcel): PointrServiceParams
            {
                return PointrServiceParams(parcel)
            }

            override fun newArray(size: Int): Array<PointrServiceParams?>
            {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        internal val gson: Gson = GsonBuilder()
            .registerTypeAdapter(PointrServiceParams::class.java, PointrServiceParamsAdapter())
            .create()

        @JvmStatic
        fun deserialize(value: String): PointrServiceParams?
        {
            return gson.fromJson(value, PointrServiceParams::class.java)
        }
    }

    // The trailing non-null assertion makes the result a plain String, so callers can store it
    // without a null check.
    fun serialize() = gson.toJson(this, PointrServiceParams::class.java)!!

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.apply {
            writeString(title)
            writeString(description)
            writeInt(smallIconRes)
            writeSerializable(targetActivity)
        }
    }

    override fun describeContents(): Int
    {
        return 0
    }

    // Reads the fields in exactly the order writeToParcel writes them; each assertion throws if a
    // string or the class comes back null.
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readSerializable()!! as Class<out Activity>,
    )
}
