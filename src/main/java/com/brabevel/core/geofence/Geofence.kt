/*
 * Geofence is a Feature whose type, name and inside flag are each fetched from native code once,
 * on first read, and then cached. Containment of an arbitrary point instead goes to the feature's
 * geometry on every call.
 */
package com.brabevel.core.geofence

import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoCircle
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.CppSharedPtr

class Geofence(cppSharedPtr: CppSharedPtr) : Feature(cppSharedPtr) {

    val type by lazy {
        if (isGlobal0(this.cppSharedPtr))
            GeofenceType.GLOBAL
        else
            GeofenceType.LEVEL
    }

    val name by lazy { getTitle0(this.cppSharedPtr) }

    val enclosingCircle: GeoCircle? by lazy {
        geometry?.enclosingCircle
    }

    private val isInsideValue: Boolean by lazy {
        isInside0(this.cppSharedPtr)
    }

    /**
     * Returns false when the feature has no geometry, because a null from the safe call does not
     * equal true.
     */
    fun contains(point: GeoPoint): Boolean {
        return geometry?.isInside(point) == true
    }

    /**
     * Returns the flag cached on first call, so later native changes are not seen.
     */
    fun isInside() = this.isInsideValue

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }

    private external fun isGlobal0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun isInside0(cppSharedPtr: CppSharedPtr): Boolean

}
