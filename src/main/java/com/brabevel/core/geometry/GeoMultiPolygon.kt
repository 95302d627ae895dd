/*
 * Wraps a native multi-polygon reached through a shared pointer, built from JSON or from a list of
 * GeoPolygons. It converts the value to a MapLibre MultiPolygon by reusing each polygon's
 * mapboxPolygon conversion.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.MultiPolygon

class GeoMultiPolygon internal constructor(geoPolyCppSharedPtr: CppSharedPtr) :
    Geometry(geoPolyCppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * The native factory returns a whole GeoMultiPolygon. Only its pointer is kept, so both
     * objects refer to the same native data.
     */
    constructor(outer: List<GeoPolygon>) : this(
        createGeoMultiPolygon0(
            outer
        ).cppSharedPtr
    )

    val polygons: List<GeoPolygon> by lazy {
        getPolygons0(cppSharedPtr)
    }

    override fun getMapboxFeature(): Feature {
        return Feature.fromGeometry(MultiPolygon.fromPolygons(polygons.map { it.mapboxPolygon }))
    }

    private external fun getPolygons0(cppSharedPtr: CppSharedPtr): List<GeoPolygon>

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createGeoMultiPolygon0(outer: List<GeoPolygon>): GeoMultiPolygon
    }
}
