/*
 * Wraps a native line string reached through a shared pointer, created from JSON or from an
 * ordered list of GeoPoints, and converts it to a MapLibre LineString. The points are fetched from
 * native code once and cached, but the MapLibre geometry is rebuilt from them on every access.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

class GeoLineString internal constructor(geoLineStringCppSharedPtr: CppSharedPtr) :
    Geometry(geoLineStringCppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    constructor(geoPoints: List<GeoPoint>) : this(
        createGeoLineStringFromPoints0(
            geoPoints
        ).cppSharedPtr
    )

    val points: List<GeoPoint> by lazy { getPoints0(cppSharedPtr) }

    override fun getMapboxFeature(): Feature {
        return Feature.fromGeometry(mapboxLineString)
    }

    val mapboxLineString: LineString
        get() {
            // Each point is passed longitude first, then latitude, which is the GeoJSON order.
            return LineString.fromLngLats(points.map { Point.fromLngLat(it.lon, it.lat) })
        }

    private external fun getPoints0(cppSharedPtr: CppSharedPtr): List<GeoPoint>

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createGeoLineStringFromPoints0(geoPoints: List<GeoPoint>): Geometry
    }
}
