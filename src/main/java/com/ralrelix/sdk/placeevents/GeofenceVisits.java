/*
 * Matches each place event by uuid to a place from the synced list. An entry starts a visit,
 * remembers it under the place uuid, and sends an arrival event tagged as a geofence, with the
 * fence id and coordinates. An exit takes back the remembered visit, stamps its exit time and
 * sends the matching departure event. openVisits is the state the two branches share, so an exit
 * closes the visit its entry opened. Events for places not in the synced list, and event types
 * other than 1 and 2, are dropped.
 */
package com.ralrelix.sdk.placeevents;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.PlaceEventService;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.placeevent.PlaceEvent;
import com.ralrelix.sdk.placeevent.PlaceEventListener;
import com.ralrelix.sdk.places.PlaceEvents;
import com.ralrelix.sdk.placesync.PlaceSyncManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the geofence place events into place visits: an entry (AT) opens the place's visit, an exit (LEFT) closes
 * it; both go to the place event service, as the beacon visits do.
 */
public final class GeofenceVisits implements PlaceEventListener {

    public final PlaceSyncManager placeSync;
    public final PlaceEventService placeService;
    public final Map<String, InternalPlace> openVisits = new ConcurrentHashMap<>();

    public GeofenceVisits(PlaceSyncManager placeSync, PlaceEventService placeService) {
        this.placeSync = placeSync;
        this.placeService = placeService;
    }

    @Override
    public void onPlaceEvent(PlaceEvent event) {
        // The loop does not stop at a match, so when two synced places share a uuid the last one
        // wins.
        InternalPlace place = null;
        for (InternalPlace candidate : placeSync.getPlaces()) {
            if (candidate.getUuid().equals(event.placeUuid)) {
                place = candidate;
            }
        }
        if (place == null) {
            return;
        }
        if (event.eventType == 1) {
            InternalPlace visit = place.startVisit(event.time);
            openVisits.put(event.placeUuid, visit);
            InternalPlaceEvent arrival = PlaceEvents.toArrivalEvent(visit);
            arrival.setFenceType(InternalPlaceEvent.InternalPlaceEventFenceType.GEOFENCE);
            arrival.setFenceId(event.fenceUuid);
            arrival.setLatitude(event.latitude);
            arrival.setLongitude(event.longitude);
            placeService.notifyEntered(arrival);
        } else if (event.eventType == 2) {
            // openVisits lives only in memory, so after a restart, or for an exit with no entry
            // seen, there is nothing to remove. A visit is then started from the exit's time, so a
            // departure is still sent.
            InternalPlace visit = openVisits.remove(event.placeUuid);
            if (visit == null) {
                visit = place.startVisit(event.time);
            }
            visit.setExitTimeMillis(event.time);
            placeService.notifyExited(PlaceEvents.toDepartureEvent(visit,
                    InternalPlaceEvent.InternalPlaceEventFenceType.GEOFENCE, event.fenceUuid, event.latitude, event.longitude));
        }
    }
}
