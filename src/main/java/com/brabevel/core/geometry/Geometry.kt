/*
 * Wraps a native shape reached through a CppSharedPtr, and sends every query to an external native
 * function together with that pointer. The enclosing circle and the type are fetched once and then
 * cached. Containment tests go to native code on every call. Subclasses supply the conversion to a
 * MapLibre Feature, and fromJson asks native code to build the concrete subclass instance.
 */
package com.brabevel.core.geometry

import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr
import org.maplibre.geojson.Feature

/**
 * Represents a geometric shape.
 *
 */
public abstract class Geometry internal constructor(@JvmField internal val cppSharedPtr: CppSharedPtr) {

    private external fun getBoundingBox0(geometryPtr: CppSharedPtr): BoundingBox

    private external fun getEnclosingCircle0(geometryPtr: CppSharedPtr): GeoCircle

    private external fun getIsInside0(locationPtr: CppSharedPtr, tolerancePercent: Double, geometryPtr: CppSharedPtr): Boolean

    private external fun getIsInside1(location: CppSharedPtr, geoCircleCppSharedPtr: CppSharedPtr): Boolean

    private external fun getType0(geometryPtr: CppSharedPtr): GeometryType

    /**
     * The native call runs only on first access, and later reads return the stored GeoCircle.
     */
    public val enclosingCircle: GeoCircle by lazy { getEnclosingCircle0(cppSharedPtr) }

    public val type: GeometryType by lazy { getType0(cppSharedPtr) }

    /**
     * Both wrappers are passed to native code only as their shared pointers, with the tolerance
     * passed through unchanged.
     */
    public fun isInside(location: GeoPoint, tolerancePercent: Double): Boolean {
        return getIsInside0(location.cppSharedPtr, tolerancePercent, cppSharedPtr)
    }

    public fun isInside(location: GeoPoint): Boolean {
        return getIsInside1(location.cppSharedPtr, cppSharedPtr)
    }

    internal abstract fun getMapboxFeature(): Feature

    public companion object {

        @JvmStatic
        private external fun fromJson0(json: String): Geometry

        public fun fromJson(json: String): Geometry {
            return fromJson0(json)
        }

        /**
         * Runs when Geometry is initialized, so the native library is loaded before any instance
         * calls its external functions.
         */
        init {
            System.loadLibrary("multiplatform")
        }

    }
}
