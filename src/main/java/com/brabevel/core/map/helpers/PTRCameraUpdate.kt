/*
 * Builds a camera position from only the fields that hold usable values and keeps the map's
 * current target when none is given. Negative defaults mark bearing, tilt and zoom as absent.
 * equals, hashCode and toString cover all five fields, and padding is compared by content.
 */
package com.brabevel.core.map.helpers

import java.util.Arrays
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

class PTRCameraUpdate constructor(
   var bearing: Double = -1.0,
    var target: LatLng? = null,
   var tilt: Double = -1.0,
    var zoom: Double = -1.0,
    var padding: DoubleArray? = null)
   : CameraUpdate {

    override fun getCameraPosition(maplibreMap: MapLibreMap): CameraPosition {
        val position = CameraPosition.Builder()
        val target = this.target
        // A null target falls back to the map's current target, and a non-null target is passed to
        // the builder as part of this check.
        if (target == null || position.target(target) == null) {
            position.target(maplibreMap.getCameraPosition().target)
        }
        if (bearing >= 0) {
            position.bearing(bearing)
        }
        // Tilt is applied only within 0..60 and zoom only within 0..25.5; e.g. the default -1 or a
        // zoom of 30 is never passed to the builder.
        if (tilt <= 60 && tilt >= 0) {
            position.tilt(tilt)
        }
        if (zoom <= 25.5 && zoom >= 0) {
            position.zoom(zoom)
        }
        val padding = this.padding
        if (padding != null) {
            position.padding(padding)
        }
        return position.build()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other != null && PTRCameraUpdate::class.java == other.javaClass) {
            val that = other as PTRCameraUpdate
            if (that.bearing != this.bearing) {
                return false
            } else if (that.tilt != this.tilt) {
                return false
            } else if (that.zoom != this.zoom) {
                return false
            } else {
                // Padding arrays are compared by content, so two updates holding separate arrays
                // with the same values are equal.
                return if (this.target != that.target) false else Arrays.equals(this.padding, that.padding)
            }
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        val bearing = java.lang.Double.doubleToLongBits(this.bearing)
        // Each double is folded to an int by xoring the high and low 32 bits of its bit pattern,
        // and the results are combined with the multiplier 31.
        var result = ((bearing xor (bearing ushr 32)).toInt())
        result = 31 * result + if (this.target != null) this.target.hashCode() else 0
        val tilt = java.lang.Double.doubleToLongBits(this.tilt)
        result = 31 * result + ((tilt xor (tilt ushr 32)).toInt())
        val zoom = java.lang.Double.doubleToLongBits(this.zoom)
        result = 31 * result + ((zoom xor (zoom ushr 32)).toInt())
        result = 31 * result + Arrays.hashCode(this.padding)
        return result
    }

    override fun toString(): String {
        val bearing = this.bearing
        return "CameraPositionUpdate{bearing=" + bearing + ", target=" + this.target + ", tilt=" + this.tilt + ", zoom=" + this.zoom + ", padding=" + java.util.Arrays.toString(this.padding) + "}"
    }

}
