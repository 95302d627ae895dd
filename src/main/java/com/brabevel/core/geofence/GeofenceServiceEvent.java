package com.brabevel.core.geofence;

import com.brabevel.core.geometry.GeoCircle;

/**
 * A geofence the core asks the platform to watch, and the transition (0 enter, 1 exit) it is sent
 * back with.
 */
public class GeofenceServiceEvent {
    private final String id;
    private final GeoCircle geoCircle;
    private int eventType;

    public GeofenceServiceEvent(String id, GeoCircle geoCircle, int eventType) {
        this.id = id;
        this.geoCircle = geoCircle;
        this.eventType = eventType;
    }

    public String getId() {
        return id;
    }

    public GeoCircle getGeoCircle() {
        return geoCircle;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
