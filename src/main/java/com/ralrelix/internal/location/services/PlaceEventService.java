/*
 * Passes place entries, exits and scan states on to registered listeners. Each notify method calls
 * the matching callback on each listener that the listener list yields, in its order and on the
 * caller's thread.
 */
package com.ralrelix.internal.location.services;

import com.ralrelix.sdk.places2.PlaceEventListener;
import com.ralrelix.sdk.places2.PlaceScanState;
import com.ralrelix.sdk.storage.WeakListenerList;

/**
 * Hands place entries, exits and beacon sightings at visited places to its listeners.
 */
public class PlaceEventService {

    /**
     * Public, so callers can also change the list directly without going through addListener and
     * removeListener.
     */
    public final WeakListenerList<PlaceEventListener> listeners = new WeakListenerList<>();

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The loop has no catch, so a listener that throws stops delivery to the listeners after it
     * and passes the exception to the caller.
     */
    public void notifyEntered(InternalPlaceEvent event) {
        for (PlaceEventListener listener : listeners) {
            listener.onPlaceEntered(event);
        }
    }

    public void notifyExited(InternalPlaceEvent event) {
        for (PlaceEventListener listener : listeners) {
            listener.onPlaceExited(event);
        }
    }

    public void notifySearchResult(PlaceScanState state) {
        for (PlaceEventListener listener : listeners) {
            listener.onPlaceSearchResult(state);
        }
    }
}
