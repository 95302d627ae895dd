/*
 * Process-wide singleton created on the first getInstance, which subscribes itself to the SDK's
 * place event service. Whether monitoring is on is stored in the app config, and turning it on
 * starts a place fetch on the SDK executor once the app is registered. Entry and exit events
 * become Visit objects on the calling thread and are then posted to the main thread for each
 * listener; a place search result with at least one place becomes a beacon sighting callback.
 */
package com.ralrelix.android;

import android.os.Handler;
import android.os.Looper;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.places.PlaceConverter;
import com.ralrelix.sdk.places.VisitFactory;
import com.ralrelix.sdk.places2.PlaceScanState;
import com.ralrelix.sdk.places2.PlaceUpdateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts and stops place monitoring and tells its listeners, on the main thread, of visits starting and ending
 * and of beacons sighted during visits.
 */
public final class PlaceManager implements com.ralrelix.sdk.places2.PlaceEventListener {

    public static final SdkLogger log = new SdkLogger(PlaceManager.class.getName());
    public static final ComponentLogger componentLog = new ComponentLogger(PlaceManager.class.getName());

    /**
     * Set once under the lock of the synchronized getInstance.
     */
    private static PlaceManager instance;

    private final SdkComponents components;
    private final CopyOnWriteArrayList<PlaceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registering in the constructor means the single instance hears place events from the first
     * getInstance onward; nothing here removes it.
     */
    private PlaceManager(SdkComponents components) {
        this.components = components;
        components.placeEventService.addListener(this);
    }

    public static synchronized PlaceManager getInstance() {
        if (instance == null) {
            instance = new PlaceManager(SdkComponents.getInstance());
        }
        return instance;
    }

    public void addListener(PlaceEventListener listener) {
        // addIfAbsent keeps a listener that is added twice from being called twice.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Turns monitoring on and, once registered, brings the places up to date on the SDK's executor.
     */
    public void startMonitoring() {
        components.appConfig.setPlacesMonitoring(true);
        // When the app is not registered yet, only the flag is stored and no fetch runs here.
        if (components.appConfig.isRegistered()) {
            components.executor.execute(new Runnable() {
                @Override
                public void run() {
                    components.placeSync.fetchPlaces(new PlaceUpdateCallback());
                }
            });
        }
    }

    public void stopMonitoring() {
        // Only clears the flag; listeners stay attached, and events from the place event service
        // are still forwarded by the methods below.
        components.appConfig.setPlacesMonitoring(false);
    }

    public boolean isMonitoring() {
        return components.appConfig.isPlacesMonitoring();
    }

    private Visit toVisit(InternalPlaceEvent event) {
        return VisitFactory.createVisit(PlaceConverter.toPlace(event.getInternalPlace()), event);
    }

    @Override
    public void onPlaceEntered(InternalPlaceEvent placeEvent) {
        // Built on the calling thread before posting, so the posted Runnable only carries the
        // finished Visit.
        final Visit visit = toVisit(placeEvent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaceEventListener listener : listeners) {
                    listener.onVisitStart(visit);
                }
            }
        });
    }

    @Override
    public void onPlaceExited(InternalPlaceEvent placeEvent) {
        // Same path as entry: the Visit is built here and each listener gets onVisitEnd on the
        // main thread.
        final Visit visit = toVisit(placeEvent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaceEventListener listener : listeners) {
                    listener.onVisitEnd(visit);
                }
            }
        });
    }

    @Override
    public void onPlaceUpdated(InternalPlaceEvent placeEvent) {
    }

    @Override
    public void onPlaceSearchResult(PlaceScanState scanState) {
        final List<Visit> visits = new ArrayList<>();
        // Each place from the scan becomes one Visit built from the place itself rather than from
        // an event.
        Iterator<InternalPlace> places = scanState.placeIterator;
        while (places.hasNext()) {
            InternalPlace place = places.next();
            visits.add(VisitFactory.createVisit(PlaceConverter.toPlace(place), place));
        }
        // A scan with no places sends no callback, so listeners hear of sightings only while
        // visits are open.
        if (visits.isEmpty()) {
            return;
        }
        // Taken before posting, so listeners get this scan's sighting; all listeners share the
        // same visits list.
        final BeaconSighting sighting = scanState.beaconSighting;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaceEventListener listener : listeners) {
                    listener.onBeaconSighting(sighting, visits);
                }
            }
        });
    }
}
