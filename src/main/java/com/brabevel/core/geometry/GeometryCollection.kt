/*
 * Holds a native geometry collection. It exposes the children as Kotlin Geometry wrappers that are
 * fetched once, and converts the whole collection into a MapLibre GeometryCollection feature.
 */
package com.brabevel.core.geometry

import com.brabevel.core.util.CppSharedPtr
import org.maplibre.geojson.Feature

/**
 * A collection of geometries.
 *
 */
public class GeometryCollection internal constructor(geometryCollectionCppSharedPtr: CppSharedPtr) :
    Geometry(geometryCollectionCppSharedPtr) {

    /**
     * Parses through Geometry.fromJson and keeps only the resulting pointer, so this instance
     * shares that native object.
     */
    internal constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * Creates an empty native collection and keeps only its pointer.
     */
    public constructor() : this(createGeometryCollection0().cppSharedPtr)

    private external fun getGeometries0(cppSharedPtr: CppSharedPtr): List<Geometry>

    public val geometries: List<Geometry> by lazy { getGeometries0(cppSharedPtr) }

    /**
     * Each child contributes only the geometry of its own Feature, so nested collections are
     * converted recursively.
     */
    override fun getMapboxFeature(): Feature {
        return Feature.fromGeometry(
            org.maplibre.geojson.GeometryCollection.fromGeometries(geometries.map { it.getMapboxFeature().geometry() })
        )
    }

    public companion object {
        @JvmStatic
        private external fun createGeometryCollection0(): GeoMultiLineString

        init {
            System.loadLibrary("multiplatform")
        }
    }
}
