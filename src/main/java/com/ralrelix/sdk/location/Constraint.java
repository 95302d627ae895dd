package com.ralrelix.sdk.location;

import com.qsl.faar.protocol.Place;
import com.qsl.faar.protocol.PlaceEventType;

/**
 * A place event found from a location sample: the place, AT or LEFT, when and where.
 */
public final class Constraint {
    public final Place place;
    public final PlaceEventType type;
    public final Long time;
    public final double latitude;
    public final double longitude;

    public Constraint(Place place, PlaceEventType type, Long time, double latitude, double longitude) {
        this.place = place;
        this.type = type;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return type + " " + place.getName() + " at " + time + " (" + latitude + ", " + longitude + ")";
    }
}
