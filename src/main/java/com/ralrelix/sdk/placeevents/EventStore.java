package com.ralrelix.sdk.placeevents;

import com.qsl.faar.protocol.OrganizationPlaceEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last place event of each place and type.
 */
public final class EventStore {
    public final Map<String, OrganizationPlaceEvent> cache = new ConcurrentHashMap<>();

    public String keyFor(OrganizationPlaceEvent event) {
        return event.getPlaceId() + ":" + event.getType();
    }
}
