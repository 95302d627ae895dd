/*
 * Turns each incoming Android location into pickup arrival and departure events. accept walks
 * every stored pickup. For a pickup not yet marked arrived, it notifies the listeners through
 * onPlaceEntered when the location is inside the place's fence or within 5 metres of it. For a
 * pickup already marked arrived, it calls onPlaceExited when the location is neither inside nor
 * within 10 metres. findPlace does the geometry: it looks the pickup's place up in the cache and
 * tests the circle and polygon fences through one shared FenceChecker. Listeners are held through
 * weak references.
 */
package com.ralrelix.sdk.pickup;

import android.location.Location;

import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.internal.orders.PickupPlace;
import com.ralrelix.sdk.geofence2.CircleChecker;
import com.ralrelix.sdk.geofence2.DistanceCalculator;
import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.geofence2.PolygonChecker;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.storage.WeakListenerList;
import com.qsl.faar.protocol.BasePlace;

import java.util.Collections;
import java.util.List;

public final class PickupLocationListener implements LocationConsumer {

    private static final SdkLogger log = new SdkLogger(PickupLocationListener.class.getName());
    
    private final PickupStore pickupStore;
    private final PickupPlaceStore placeCache;
    private final FenceChecker geoMatcher;
    /**
     * Listeners are added through addListener and are notified in the order returned by the list's
     * snapshot iterator.
     */
    private final WeakListenerList<PickupListener> listeners;

    public PickupLocationListener(PickupStore pickupStore, PickupPlaceStore placeCache) {
        this.pickupStore = pickupStore;
        this.placeCache = placeCache;
        this.listeners = new WeakListenerList<>();

        DistanceCalculator distanceCalculator = new DistanceCalculator();
        // A single DistanceCalculator serves both the circle check and the polygon check, and the
        // FenceChecker built here is reused for every location.
        this.geoMatcher = new FenceChecker(new CircleChecker(distanceCalculator), new PolygonChecker(distanceCalculator));

    }

    public final void addListener(PickupListener pickupListener) {
        listeners.add(pickupListener);
    }

    @Override
    public final void accept(Location location) {
        List<InternalPickup> pickups = pickupStore.getAll();
        for (InternalPickup pickup : pickups) {
            //verify if we have left the fence
            if (pickup.isArrived()) {
                // The 10 m exit margin is wider than the 5 m entry margin. A position 7 m from the
                // fence therefore neither marks a waiting pickup as entered (7 < 5 is false) nor
                // marks an arrived one as exited (7 < 10 is true), so jitter near the edge does
                // not flip between events.
                PickupPlace place = findPlace(pickup, location,
                        10f);
                // A null place also results when the place is not in placeCache, so an arrived
                // pickup whose place was evicted is reported as exited.
                if (place == null) {
                    log.info("PICKUP departed completing the order ('{}')", pickup.getPickupUuid());
                    for (PickupListener listener : listeners) {
                        listener.onPlaceExited(pickup);
                    }
                }

                //if we're not arrived yet verify if we have arrived
            } else {
                // An arrived pickup is reported as exited on every location while it stays
                // outside, and a waiting pickup as entered on every location while it stays
                // inside; this repeats until the pickup's arrived flag changes.
                PickupPlace place = findPlace(pickup, location, 5f);
                if (place != null) {
                    log.info("PICKUP arrived for place ('{}', '{}')", pickup.getPickupUuid(), place.getName());
                    for (PickupListener listener : listeners) {
                        listener.onPlaceEntered(pickup, place);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the pickup's cached place when the location is inside its fence or closer than
     * radiusMeters to it, and null otherwise. A place missing from placeCache gives null without
     * any geometry check.
     */
    public final PickupPlace findPlace(InternalPickup details, Location location, float radiusMeters) {
        //Create locationSample from location
        LocationSample locationSample = new LocationSample(location);
        //Retrieve place from cache if it's there
        final PickupPlace place = placeCache.get(details.getPlaceUuid());
        // The collection is either a singleton or empty, so the loop below runs at most once.
        Iterable<PickupPlace> places = place != null ? Collections.singleton(place) : Collections.<PickupPlace>emptyList();

        for (PickupPlace pickupPlace : places) {
            //create BasePlace with pickup settings
            BasePlace normalizedPlace = new BasePlace();
            // Only the fence shapes are copied into a new BasePlace, because FenceChecker works on
            // a BasePlace rather than a PickupPlace.
            normalizedPlace.setGeoFenceCircle(pickupPlace.getGeoFenceCircle());
            normalizedPlace.setGeoFencePolygon(pickupPlace.getGeoFencePolygon());

            //Verify if we're either inside the fence or we are within radius of fence
            if (geoMatcher.isInside(normalizedPlace, locationSample) || geoMatcher.distanceToFence(normalizedPlace, locationSample) < radiusMeters) {
                if (log.isTraceEnabled()) {
                    log.trace("found geofence hit for pickup ('{}', '{}')", details.getPickupUuid(), pickupPlace.getName());
                }
                return pickupPlace;
            }
        }
        return null;
    }
}
