/*
 * Builds native location handles from a geographic point. createLocation ties the point to a level
 * by passing the native shared pointers of the level, its building and the building's site.
 * createLocationFromLatLon passes only the coordinates.
 */
package com.brabevel

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Level
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.positioning.model.Location

class LocationFactory private constructor() {

    companion object {

            fun createLocation(
                latLon: GeoPoint,
                level: Level
            ): CppSharedPtr {
                // A level with no building passes null for both the site and building pointers; a
                // building with no site passes null only for the site.
                return Location.createLocation0(
                    latLon.lat,
                    latLon.lon, level.building?.site?.cppSharedPtr, level.building?.cppSharedPtr, level.cppSharedPtr
                )
            }

            fun createLocationFromLatLon(
                latLon: GeoPoint
            ): CppSharedPtr {
                return Location.createLocationFromLatLon0(
                    latLon.lat,
                    latLon.lon
                )
            }
    }
}
