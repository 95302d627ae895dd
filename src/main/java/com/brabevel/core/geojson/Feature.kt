/*
 * Kotlin view of a native GeoJSON-style feature held through a shared pointer. The id is read
 * eagerly at construction. Every other property is fetched from native code on first access
 * through the companion's load helpers and then cached. Features can be built from JSON, or from
 * parts with a random UUID id, and can be copied onto another level. Assigning a layer identifier
 * projects the feature into a MapLibre feature, which maplibreFeature then returns.
 */
package com.brabevel.core.geojson

import com.google.gson.Gson
import com.brabevel.LocationFactory
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.Geometry
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID
import org.maplibre.geojson.Feature as MaplibreFeature

open class Feature(cppSharedPtr: CppSharedPtr) : LocationAware(cppSharedPtr) {

    /**
     * Read from native code when the object is constructed. A value overwritten in this module is
     * not pushed into the current native object, but newFeaturePtrWithLevel passes it into the one
     * it creates.
     */
    var id: String = getFid0(this.cppSharedPtr)
        internal set

    val attributes: Map<String, Any?> by lazy { loadAttributes(this, this.cppSharedPtr) }

    val boundingBox: BoundingBox by lazy { loadBoundingBox(this, this.cppSharedPtr) }

    val eid: String by lazy { loadEid(this, this.cppSharedPtr) }

    val extraData: Map<String, Any?> by lazy { loadExtraData(this, this.cppSharedPtr) }

    val geometry: Geometry? by lazy { loadGeometry(this, this.cppSharedPtr) }

    val title: String by lazy {
        loadTitle(
            this,
            this.cppSharedPtr
        )
    }
    val typeCode: String by lazy { loadTypeCode(this, this.cppSharedPtr) }

    /**
     * Parses the JSON natively into a temporary Feature and adopts its pointer, so both wrappers
     * share one native object.
     */
    constructor(json: String) : this(
        createFeatureFromJson0(
            json
        ).cppSharedPtr
    )

    /**
     * Each call gets a fresh random UUID as its id; typeCode defaults to custom and the external
     * identifier to an empty string.
     */
    constructor(
        typeCode: String = "custom",
        externalIdentifier: String = "",
        geometry: Geometry,
        location: Location,
        attributes: Map<String, Any?>? = null
    ) : this(
        createFeature0(
            UUID.randomUUID().toString(),
            typeCode,
            geometry.cppSharedPtr,
            location.cppSharedPtr,
            externalIdentifier,
            attributes
        )
    )

    /**
     * Hashes the native string form rather than the pointer, so two wrappers of one native feature
     * hash alike.
     */
    override fun hashCode(): Int {
        return this.toString().hashCode()
    }

    /**
     * Equality is decided natively on the two pointers; any non-Feature, including null, is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Feature) {
            isEqual0(this.cppSharedPtr, other.cppSharedPtr)
        } else {
            false
        }
    }

    fun getAttribute(key: String): Any? {
        return getProperty0(this.cppSharedPtr, key)
    }

    /**
     * Read from the cached MapLibre feature, so it stays null until a non-null value was set and
     * the geometry produced a MapLibre feature.
     */
    internal var layerInternalIdentifier: String?
    get() {
        return _maplibreFeature?.getStringProperty("customLayerId")
    }
    set(value: String?) {
        // Null assignments are ignored and leave any earlier value in place.
        if (value != null) {
            _maplibreFeature?.addStringProperty("customLayerId", value)

            var mapboxFeature = this.geometry?.getMapboxFeature()
            if (mapboxFeature != null) {
                // A fresh MapLibre feature is built on every assignment and replaces the cached
                // one; if the geometry yields none, the old one stays.
                _maplibreFeature = mapboxFeature

                mapboxFeature.addStringProperty("fid", id)
                mapboxFeature.addStringProperty("eid", eid)
                mapboxFeature.addStringProperty("typeCode", typeCode)
                mapboxFeature.addStringProperty("name", title)
                mapboxFeature.addNumberProperty("lvl", location.levelIndex)
                mapboxFeature.addNumberProperty("bid", location.buildingIdentifier)
                mapboxFeature.addNumberProperty("sid", location.siteIdentifier)

                mapboxFeature.addStringProperty("customLayerId", value)

                val gson = Gson()
                // Strings, Longs and Doubles become typed properties, while anything else, Ints
                // and nulls included, is turned into a JSON tree by Gson.
                for ((key, attrVal) in attributes) {
                    when (attrVal) {
                        is String -> mapboxFeature.addStringProperty(key, attrVal)
                        is Long -> mapboxFeature.addNumberProperty(key, attrVal)
                        is Double -> mapboxFeature.addNumberProperty(key, attrVal)
                        else -> mapboxFeature.addProperty(key, gson.toJsonTree(attrVal))
                    }
                }
            }
        }
    }

    internal val maplibreFeature get() = _maplibreFeature

    private var _maplibreFeature: MaplibreFeature? = null

    /**
     * True only for the exact type code mark-my-car.
     */
    val isCar : Boolean get() = typeCode == "mark-my-car"

    override fun toString(): String = toString0(this.cppSharedPtr)

    /**
     * Builds a new native feature with the same id, type code, eid and attributes, placed at this
     * feature's latitude and longitude on the given level. This feature itself is left unchanged.
     */
    internal fun newFeaturePtrWithLevel(level: Level): CppSharedPtr {
        val point = GeoPoint(location.lat , location.lon)
        val newLocation =  LocationFactory.createLocation(point, level)
        // Without a geometry, the point itself becomes the new feature's geometry.
        val rawGeometry = geometry?.cppSharedPtr ?: point.cppSharedPtr
        return createFeature0(this.id, this.typeCode, rawGeometry, newLocation, this.eid, this.attributes)
    }

    fun toJson(): String = this.toJson0(this.cppSharedPtr)

    //region private
    private external fun getBoundingBox0(thisPtr: CppSharedPtr): BoundingBox

    private external fun getEid0(thisPtr: CppSharedPtr): String

    private external fun getExtraData0(cppSharedPtr: CppSharedPtr): MutableMap<String, Any>

    private external fun getFid0(thisPtr: CppSharedPtr): String

    private external fun getGeometry0(thisPtr: CppSharedPtr): Geometry?

    private external fun getProperties0(cppSharedPtr: CppSharedPtr): HashMap<String, Any?>

    private external fun getProperty0(cppSharedPtr: CppSharedPtr, key: String): Any?

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String

    private external fun getTypeCode0(thisPtr: CppSharedPtr): String

    private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean

    private external fun toJson0(cppSharedPtr: CppSharedPtr): String

    private external fun toString0(cppPoi: CppSharedPtr): String
    //endregion

    companion object {

        /**
         * Each load helper forwards to the given feature's private native and returns its result
         * unchanged.
         */
        private fun loadAttributes(feature: Feature, cppSharedPtr: CppSharedPtr): Map<String, Any?> {
            return feature.getProperties0(cppSharedPtr)
        }

        private fun loadBoundingBox(feature: Feature, cppSharedPtr: CppSharedPtr): BoundingBox {
            return feature.getBoundingBox0(cppSharedPtr)
        }

        private fun loadEid(feature: Feature, cppSharedPtr: CppSharedPtr): String {
            return feature.getEid0(cppSharedPtr)
        }

        private fun loadExtraData(feature: Feature, cppSharedPtr: CppSharedPtr): Map<String, Any?> {
            return feature.getExtraData0(cppSharedPtr)
        }

        private fun loadGeometry(feature: Feature, cppSharedPtr: CppSharedPtr): Geometry? {
            return feature.getGeometry0(cppSharedPtr)
        }

        private fun loadTitle(feature: Feature, cppSharedPtr: CppSharedPtr): String {
            return feature.getTitle0(cppSharedPtr)
        }

        private fun loadTypeCode(feature: Feature, cppSharedPtr: CppSharedPtr): String {
            return feature.getTypeCode0(cppSharedPtr)
        }

        @JvmStatic
        external fun createFeature0(
            id: String?,
            featureType: String?,
            geometry: CppSharedPtr?,
            location: CppSharedPtr?,
            eid: String?,
            attributes: Map<*, *>?
        ): CppSharedPtr

        @JvmStatic
        external fun createFeatureFromJson0(json: String?): Feature

        /**
         * Loads the native library when the companion is initialized, before the static creators
         * run.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
