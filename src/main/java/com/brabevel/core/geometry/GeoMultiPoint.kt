/*
 * Wraps a native multi-point reached through a shared pointer, created from JSON or from a list of
 * GeoPoints, and converts it to a MapLibre MultiPoint.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.MultiPoint

class GeoMultiPoint internal constructor(geoMultiPointCppSharedPtr: CppSharedPtr) :
    Geometry(geoMultiPointCppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * Accepts only an ArrayList, although the native factory is declared to take any List. This
     * object keeps the pointer of the Geometry the factory returns.
     */
    constructor(geoPoints: ArrayList<GeoPoint>) : this(
        createGeoMultiPointFromPoints0(
            geoPoints
        ).cppSharedPtr
    )

    val points: List<GeoPoint> by lazy {
        getPoints0(cppSharedPtr)
    }

    override fun getMapboxFeature(): Feature {
        // Each point supplies its own mapboxPoint, so coordinates come out longitude first.
        return Feature.fromGeometry(MultiPoint.fromLngLats(points.map { it.mapboxPoint }))
    }

    private external fun getPoints0(cppSharedPtr: CppSharedPtr): List<GeoPoint>

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createGeoMultiPointFromPoints0(geoPoints: List<GeoPoint>): Geometry
    }
}
