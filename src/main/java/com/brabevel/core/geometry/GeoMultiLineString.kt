/*
 * Wraps a native multi-line-string reached through a shared pointer, made from JSON or, with the
 * no-argument constructor, from the native factory. It converts the value to a MapLibre
 * MultiLineString.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import kotlin.jvm.JvmStatic
import org.maplibre.geojson.Feature
import org.maplibre.geojson.MultiLineString

class GeoMultiLineString internal constructor(geoMultiLineStringCppSharedPtr: CppSharedPtr) :
    Geometry(geoMultiLineStringCppSharedPtr) {
    constructor(json: String) : this(fromJson(json).cppSharedPtr)
    constructor() : this(createMultiLineString0().cppSharedPtr)
    /**
     * Fetched from native code on first access and cached, so each component GeoLineString is
     * created only once.
     */
    val multiLineString: List<GeoLineString> by lazy {
        getLineStrings0(cppSharedPtr)
    }

    override fun getMapboxFeature(): Feature {
        // Each part reuses GeoLineString.mapboxLineString, so longitude and latitude are ordered
        // in one place.
        return Feature.fromGeometry(MultiLineString.fromLineStrings(multiLineString.map { it.mapboxLineString }))
    }

    private external fun getLineStrings0(cppSharedPtr: CppSharedPtr): List<GeoLineString>

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createMultiLineString0(): GeoMultiLineString
    }
}
