/*
 * Represents a point of interest backed by a native object through a shared pointer. Most fields
 * are read lazily from native code and cached, while name is read eagerly during construction. A
 * Poi can be built from a LocationAware after a native type check. It travels through a Parcel as
 * a single native-serialized string, and equality is decided by a native comparison. Logo and tags
 * fall back to entries of extraData when the native values are missing or empty.
 */
package com.brabevel.core.poi.models

import android.os.Parcel
import android.os.Parcelable

import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.PTRPoiDaySchedule
import com.brabevel.core.map.models.PoiDetailButton
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.Utils

class Poi(cppSharedPtr: CppSharedPtr) : PTRMapViewMarker(cppSharedPtr), Parcelable {

    companion object {

        init {
            System.loadLibrary("multiplatform")
        }

        /**
         * Returns null for null input or when native code says the object is not a POI; otherwise
         * the new Poi wraps the same shared pointer.
         */
        fun fromLocationAware(loc: LocationAware?): Poi? {
            if (loc == null)
                return null

            if (isPoi0(loc.cppSharedPtr)) {
                return Poi(loc.cppSharedPtr)
            }
            else {
                return null
            }
        }

        @JvmStatic
        private external fun isPoi0(cppPoi: CppSharedPtr): Boolean

        @JvmStatic
        private external fun deserialize0(serializedGraphNode: String): CppSharedPtr

        @JvmStatic
        private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean

        /**
         * How far into the future (in minutes) a POIs opening time - relative to its schedule - can be to count as "opens soon".
         */
        const val poiSoonThresholdInMinutes: Int = 30;

        /**
         * Parcelable needs this static CREATOR; createFromParcel goes through the Parcel
         * constructor below.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Poi> {
            override fun createFromParcel(parcel: Parcel) = Poi(parcel)

            override fun newArray(size: Int): Array<Poi?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Must read exactly the one string that writeToParcel writes, in the same order; a null read
     * is replaced before deserialization.
     */
    constructor(parcel: Parcel) : this(deserialize0(parcel.readString() ?: ""))

    /**
     * Read eagerly during construction with translation requested, so each new Poi makes this
     * native call at once; the library is already loaded because companion init runs first.
     */
    val name :String = getTitle1(this.cppSharedPtr, true)

    /**
     * Key for the extraData fallback used by logo.
     */
    private val logoUrlKey = "logoUrl"

    /**
     * Key for the extraData fallback used by tags.
     */
    private val tagsKey = "tags"

    val description: String by lazy { getDescription0(this.cppSharedPtr) }

    val keywords: List<String>? by lazy { getKeywords0(this.cppSharedPtr) }

    val searchType: String by lazy { getSearchType0(this.cppSharedPtr) }

val imageUrl: String by lazy { getImageUrl0(this.cppSharedPtr) }

    val iconUrl: String by lazy { getIconUrl0(this.cppSharedPtr) }

    // Falls back to the "logoUrl" entry of the extra data when the native logo URL is missing or empty
    val logo: String? by lazy {
        // For example, a native value of "" or null makes the result extraData["logoUrl"], and the
        // as? cast turns any non-String entry into null.
        val logoUrl = getLogoUrl0(this.cppSharedPtr)

        if (logoUrl == null || (logoUrl?.length ?: 0) == 0)
            extraData[logoUrlKey] as? String
        else
            return@lazy logoUrl
    }

    /**
     * Nullable here, though the native getter is declared to return a non-null Float.
     */
    val maxRating: Float? by lazy { getRatingMax0(this.cppSharedPtr) }

    val rating: Float? by lazy { getRating0(this.cppSharedPtr) }

    public val numberOfRatings: Long? by lazy { getNumberOfRatings0(this.cppSharedPtr) }

    val priceSign: String? by lazy { getPriceSign0(this.cppSharedPtr) }

    val priceMax: Int? by lazy { getPriceMax0(this.cppSharedPtr) }

    val price: Int? by lazy { getPrice0(this.cppSharedPtr) }

    val openHours: PTRPoiDaySchedule? by lazy { getOpenHours0(this.cppSharedPtr) }

    val imageUrls: List<String>? by lazy { getImages0(this.cppSharedPtr) }

    // Falls back to the "tags" entry of the extra data when the native tags are missing or empty
    val tags: List<String>? by lazy {
        val fromNative = getTags0(this.cppSharedPtr)

        // Any non-empty native list wins; an empty or null one falls through to extraData.
        if (fromNative != null && fromNative?.isNotEmpty() == true) {
            return@lazy fromNative
        }
        else {
            try {
                // The element-type check runs before the unchecked cast, and any exception during
                // lookup or cast yields null instead of propagating.
                if ( extraData[tagsKey] != null && Utils.isNullableListOf<String>( extraData[tagsKey]) ) {
                    return@lazy  extraData[tagsKey] as List<String>
                }
                else {
                    return@lazy null
                }
            } catch (e: Exception) {
                return@lazy null
            }
        }
    }

    val buttons: List<PoiDetailButton>? by lazy { getButtons0(this.cppSharedPtr) }

    /**
     * Two Pois are equal when native code says so, not by pointer identity.
     */
    override fun equals(other: Any?): Boolean {

        if (other !is Poi) return false

        return isEqual0(this.cppSharedPtr, other.cppSharedPtr)
    }

    /**
     * The hash comes from the native string form, so Pois that isEqual0 reports equal must also
     * give equal toString0 output, or HashMap and HashSet lookups stop matching.
     */
    override fun hashCode(): Int {
        return this.toString().hashCode()
    }

    override fun toString(): String {
        return toString0(this.cppSharedPtr)
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents() = 0

    /**
     * Write the object to a Parcel for marshalling
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the whole POI as one serialized string, which the Parcel constructor reads back.
        out.writeString(serialize0(cppSharedPtr))
    }

    private external fun serialize0(cppSharedPtr: CppSharedPtr): String

    private external fun toString0(cppPoi: CppSharedPtr): String

    private external fun getTitle1(cppSharedPtr: CppSharedPtr, shouldTranslate: Boolean): String

    private external fun getDescription0(cppPoi: CppSharedPtr): String

    private external fun getKeywords0(cppPoi: CppSharedPtr): List<String>

    private external fun getSearchType0(cppPoi: CppSharedPtr): String

    private external fun getImageUrl0(cppPoi: CppSharedPtr): String

    private external fun getIconUrl0(cppPoi: CppSharedPtr): String

    private external fun getLogoUrl0(cppPoi: CppSharedPtr): String?

    private external fun getRatingMax0(cppPoi: CppSharedPtr): Float

    private external fun getRating0(cppPoi: CppSharedPtr): Float

    private external fun getNumberOfRatings0(cppPoi: CppSharedPtr): Long

    private external fun getPriceSign0(cppPoi: CppSharedPtr): String

    private external fun getPriceMax0(cppPoi: CppSharedPtr): Int

    private external fun getPrice0(cppPoi: CppSharedPtr): Int

    private external fun getOpenHours0(cppPoi: CppSharedPtr): PTRPoiDaySchedule

    private external fun getImages0(cppPoi: CppSharedPtr): List<String>

    private external fun getTags0(cppPoi: CppSharedPtr): List<String>

    private external fun getButtons0(cppPoi: CppSharedPtr): List<PoiDetailButton>

}
