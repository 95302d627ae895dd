package com.ralrelix.sdk.placeevents;

import com.ralrelix.sdk.storage.WeakListenerList;

/**
 * Keeps the geofence place events and tells them to its listeners (held weakly: their owner keeps them).
 */
public final class EventPublisher implements EventSink {
    public final EventStore queue = new EventStore();
    public final WeakListenerList<EventListener> listeners = new WeakListenerList<>();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }
}
