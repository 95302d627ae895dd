/*
 * Wraps a native polygon with one outer ring and any number of inner rings (holes), created from
 * JSON or from point lists. The rings are fetched from native code once and cached. mapboxPolygon
 * rebuilds a MapLibre Polygon from them on each access, and GeoMultiPolygon uses the same
 * conversion.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

class GeoPolygon internal constructor(geoPolyCppSharedPtr: CppSharedPtr) : Geometry(geoPolyCppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * inners defaults to an empty list, which gives a polygon without holes. This object keeps the
     * pointer of the GeoPolygon the native factory returns.
     */
    constructor(outer: List<GeoPoint>, inners: List<List<GeoPoint>> = emptyList()) : this(
        createGeoPolygon0(
            outer,
            inners
        ).cppSharedPtr
    )

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createGeoPolygon0(outer: List<GeoPoint>, inners: List<List<GeoPoint>>): GeoPolygon

        @JvmStatic
        private external fun createGeoPolygonFromPoints0(geoPoints: List<GeoPoint>): Geometry
    }

    val outer: List<GeoPoint> by lazy {
        getOuter0(cppSharedPtr)
    }

    val inners: List<List<GeoPoint>> by lazy {
        getInners0(cppSharedPtr)
    }

    override fun getMapboxFeature(): Feature = Feature.fromGeometry(mapboxPolygon)

    internal val mapboxPolygon: Polygon
        get() {
            // The outer ring becomes the first LineString and each inner ring adds one more, in
            // the order native code returned them. Every point is written longitude first.
            return Polygon.fromOuterInner(
                LineString.fromLngLats(
                    outer.map {
                        Point.fromLngLat(
                            it.lon,
                            it.lat
                        )
                    }),
                inners.map { ring ->
                    LineString.fromLngLats(ring.map {
                        Point.fromLngLat(
                            it.lon,
                            it.lat
                        )
                    })
                }
            )
        }

    private external fun getOuter0(cppSharedPtr: CppSharedPtr): List<GeoPoint>
    private external fun getInners0(cppSharedPtr: CppSharedPtr): List<List<GeoPoint>>
}
