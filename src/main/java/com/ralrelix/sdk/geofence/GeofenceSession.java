package com.ralrelix.sdk.geofence;

import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.location.LocationSample;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.Location;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * One round of geofence registration: the sample the user-location fences centre on, the places whose fences
 * are wanted (by request id, the place's uuid) and what was sent to Play Services.
 */
public final class GeofenceSession {

    public final GeofenceStore store;
    public final LocationSample sample;
    public final UserLocationGeofenceMode mode;
    public final boolean placeGeofencingEnabled;
    public final HashMap<String, OrganizationPlace> places = new HashMap<>();
    public GeofencingRequest request;
    public ArrayList<String> staleIds;

    public GeofenceSession(GeofenceStore store, LocationSample sample, UserLocationGeofenceMode mode, boolean placeGeofencingEnabled) {
        this.store = store;
        this.sample = sample;
        this.mode = mode;
        this.placeGeofencingEnabled = placeGeofencingEnabled;
        if (placeGeofencingEnabled) {
            for (OrganizationPlace place : SdkComponents.getInstance().placeService.getPlaces()) {
                if (place.getGeoFenceCircle() != null) {
                    places.put(place.getUuid(), place);
                }
            }
        }
    }

    /**
     * A circular geofence told on entry and exit; dwell adds the dwell transition.
     */
    public Geofence buildGeofence(Location center, int radiusMeters, String requestId, boolean dwell) {
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(center.getLatitude(), center.getLongitude(), radiusMeters)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
                        | (dwell ? Geofence.GEOFENCE_TRANSITION_DWELL : 0))
                .setLoiteringDelay(dwell ? 60000 : 0)
                .build();
    }

    /**
     * Adds the circle of each place; true if any was added.
     */
    public boolean addPlaceGeofences(GeofencingRequest.Builder builder, HashMap<String, OrganizationPlace> places) {
        Collection<OrganizationPlace> values = places.values();
        for (OrganizationPlace place : values) {
            GeoFenceCircle circle = place.getGeoFenceCircle();
            int radius = circle.getRadius() != null ? circle.getRadius() : 0;
            builder.addGeofence(buildGeofence(circle.getLocation(), Math.max(radius, 1), place.getUuid(), false));
        }
        return !values.isEmpty();
    }
}
