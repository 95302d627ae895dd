/*
 * Wraps a native latitude/longitude point reached through a shared pointer and serves as the base
 * class for GeoCircle. Coordinates are read from native code once and cached. Distances are
 * computed natively from two pointers, and the MapLibre conversion puts longitude before latitude.
 */
package com.brabevel.core.geometry

import com.google.gson.JsonObject
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point

open class GeoPoint internal constructor(cppSharedPtr: CppSharedPtr) : Geometry(cppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    constructor(lat: Double, lon: Double) : this(createFromLatLon(lat, lon))

    val lat by lazy { getLat0(cppSharedPtr) }

    val lon by lazy { getLon0(cppSharedPtr) }

    /**
     * Both pointers go to native code with the argument's pointer first, and no coordinates are
     * read on the Kotlin side.
     */
    fun distanceTo(point: GeoPoint) = distanceTo0(point.cppSharedPtr, this.cppSharedPtr)

    /**
     * Each call creates a new random UUID as the id, so repeated features for the same point have
     * different ids.
     */
    override fun getMapboxFeature(): Feature = Feature.fromGeometry(
        mapboxPoint,
        JsonObject(),
        UUID.randomUUID().toString()
    )

    val mapboxPoint: Point
        get() = Point.fromLngLat(lon, lat)

    private external fun distanceTo0(
        geoPointCppSharedPtr: CppSharedPtr,
        geoHavrsineCppSharedPtr: CppSharedPtr
    ): Double

    private external fun getLat0(geoHavrsineCppSharedPtr: CppSharedPtr): Double

    private external fun getLon0(geoHavrsineCppSharedPtr: CppSharedPtr): Double

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        internal fun createFromLatLon(lat: Double, lon: Double) = createGeoPoint0(lat, lon)

        @JvmStatic
        private external fun createGeoPoint0(lan: Double, lon: Double): CppSharedPtr
    }
}
