/*
 * Restores the saved places when built. fetchPlaces downloads the user's places, saves them under
 * "Places" and installs them. Installing replaces the list, passes it to the geofenced place
 * service when one is attached, and rebuilds the beacon map from every place's beacons. The
 * callback form runs the same blocking download on the caller's thread and turns a RestException
 * into onError.
 */
package com.ralrelix.sdk.placesync;

import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.GetCall;
import com.ralrelix.sdk.rest.RestClient;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.storage.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's places and their beacons, fetched from the server and kept in the store for the next start.
 * transmitters maps a beacon identifier (upper case) to its transmitter.
 */
public final class PlaceSyncManager implements PlaceSource {

    public static final SdkLogger log = new SdkLogger(PlaceSyncManager.class.getName());

    public final RestClient client;
    public final UrlBuilder urls;
    public final AppConfig store;
    public final Map<String, TransmitterInternal> transmitters = new ConcurrentHashMap<>();
    private volatile List<InternalPlace> places = new ArrayList<>();
    /** Takes the places that carry a geofence, each time the places change. */
    public com.ralrelix.sdk.places.PlaceServiceImpl geofencedPlaces;

    public PlaceSyncManager(RestClient client, UrlBuilder urls, AppConfig store) {
        this.client = client;
        this.urls = urls;
        this.store = store;
        // geofencedPlaces is still null during construction, so this restore fills only the place
        // list and the beacon map.
        InternalPlace[] saved = store.get("Places", InternalPlace[].class);
        if (saved != null) {
            setPlaces(saved);
        }
    }

    /**
     * Blocking: downloads the places and replaces the known ones.
     */
    public List<InternalPlace> fetchPlaces() {
        // A null answer, which RestClient returns for an empty body, counts as no places. The
        // saved and known lists are then emptied rather than kept.
        InternalPlace[] fetched = new GetCall<InternalPlace[]>(client).execute(urls.buildUserUrl("places"), null, null, InternalPlace[].class);
        if (fetched == null) {
            fetched = new InternalPlace[0];
        }
        // Saved before installing, so the next start restores the same list the service is given
        // now.
        store.put("Places", fetched);
        setPlaces(fetched);
        log.debug("Fetched {} places", fetched.length);
        return places;
    }

    /**
     * Downloads the places and reports them, or the failure, to the callback.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void fetchPlaces(ResponseCallback callback) {
        List<InternalPlace> fetched;
        try {
            fetched = fetchPlaces();
        } catch (RestException e) {
            callback.onError(e.statusCode, e.body);
            return;
        }
        callback.onSuccess(fetched);
    }

    private void setPlaces(InternalPlace[] fetched) {
        places = new ArrayList<>(Arrays.asList(fetched));
        if (geofencedPlaces != null) {
            geofencedPlaces.setPlaces(places);
        }
        // The map is cleared and refilled in place. A beacon listed under two places ends up
        // mapped to the transmitter of the place met last.
        transmitters.clear();
        for (InternalPlace place : fetched) {
            if (place.getBeacons() != null) {
                for (TransmitterInternal beacon : place.getBeacons()) {
                    // Locale.US makes the upper-casing the same whatever the device's language is.
                    transmitters.put(beacon.getIdentifier().toUpperCase(Locale.US), beacon);
                }
            }
        }
    }

    public List<InternalPlace> getPlaces() {
        return places;
    }

    /**
     * Returns a new list of every place whose hasBeacon accepts the id, or an empty list when none
     * does. The id is passed as given, not upper-cased.
     */
    public List<InternalPlace> placesOf(String beaconId) {
        List<InternalPlace> result = new ArrayList<>();
        for (InternalPlace place : places) {
            if (place.hasBeacon(beaconId)) {
                result.add(place);
            }
        }
        return result;
    }
}
