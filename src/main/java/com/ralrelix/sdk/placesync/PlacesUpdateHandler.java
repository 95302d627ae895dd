/*
 * Fans one place list out to a fixed set of listeners given at construction. It calls them in
 * argument order on the caller's thread and hands each the same list object.
 */
package com.ralrelix.sdk.placesync;

import com.ralrelix.sdk.places.PlacesListener;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.Arrays;
import java.util.List;

/**
 * Hands a place list change to each of its listeners, in order.
 */
public final class PlacesUpdateHandler implements PlacesListener {
    public final List<PlacesListener> listeners;

    public PlacesUpdateHandler(PlacesListener... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void onPlacesUpdated(List<OrganizationPlace> list) {
        for (PlacesListener listener : listeners) {
            listener.onPlacesUpdated(list);
        }
    }
}
