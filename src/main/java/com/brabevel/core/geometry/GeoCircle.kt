/*
 * Wraps a native circle reached through a shared pointer, built from latitude, longitude and
 * radius or from JSON. Because it extends GeoPoint, lat and lon are read natively from the same
 * pointer, while center and radius come from their own native calls, each run once and cached.
 * getMapboxFeature turns these values into a MapLibre point feature that carries the radius.
 */
package com.brabevel.core.geometry

import com.google.gson.JsonObject
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point

class GeoCircle internal constructor(geoCircleCppSharedPtr: CppSharedPtr) :
    GeoPoint(geoCircleCppSharedPtr) {
    constructor(lat: Double, lon: Double, radius: Double) : this(
        createFromLatLonRadius(
            lat,
            lon,
            radius
        )
    )

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    val center: GeoPoint by lazy { getCenter0(cppSharedPtr) }

    val radius: Double by lazy { getRadius0(cppSharedPtr) }

    override fun getMapboxFeature(): Feature {
        return Feature.fromGeometry(
            Point.fromLngLat(lon, lat),
            JsonObject(),
            UUID.randomUUID().toString()
        ).apply {
            // GeoJSON points have no radius member, so the radius is stored as a numeric property
            // under this key.
            addNumberProperty("circleRadiusKey", radius)
        }
    }

    private external fun getCenter0(geoCircleCppSharedPtr: CppSharedPtr): GeoPoint

    private external fun getRadius0(geoCircleCppSharedPtr: CppSharedPtr): Double

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        internal fun createFromLatLonRadius(lat: Double, lon: Double, radius: Double) =
            createGeoCircle0(lat, lon, radius)

        @JvmStatic
        private external fun createGeoCircle0(lan: Double, lon: Double, radius: Double): CppSharedPtr
    }
}
