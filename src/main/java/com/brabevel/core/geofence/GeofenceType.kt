/*
 * Two geofence kinds, GLOBAL and LEVEL, with no data attached.
 */
package com.brabevel.core.geofence

enum class GeofenceType {
    GLOBAL,
    LEVEL
}
