/*
 * Owns a PlaceEventCache supplied by the caller and a registry of PlaceEventListener instances
 * built on WeakListenerList.
 */
package com.ralrelix.sdk.placeevent;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.WeakListenerList;

// Holds the place event cache and the registered place event listeners.
public final class PlaceEventManager implements PlaceEventSubscriber {
    public static final SdkLogger log = new SdkLogger(PlaceEventManager.class.getName());
    public final PlaceEventCache cache;
    public final ListenerRegistry listeners;

    public PlaceEventManager(PlaceEventCache cache) {
        this.cache = cache;
        listeners = new ListenerRegistry();
    }

    /**
     * Delegates to ListenerRegistry, an inner subclass of WeakListenerList that adds no behaviour
     * of its own.
     */
    public final void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public final class ListenerRegistry extends WeakListenerList<PlaceEventListener> {
    }
}
