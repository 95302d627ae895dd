/*
 * Advertises geofence events to listeners; the single callback has an empty default, so overriding
 * it is optional.
 */
package com.brabevel.core.management

import com.brabevel.core.geofence.GeofenceEvent
import com.brabevel.core.management.interfaces.Advertiser

/**
 * Geofence enter/exit events the core detects.
 */
interface GeofenceManager : Advertiser<GeofenceManager.Listener> {
    interface Listener : PTRListener {
        fun onGeofenceManagerGeofenceEvent(event: GeofenceEvent) {}
    }
}
