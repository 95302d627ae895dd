/*
 * Receives place updates, entries and exits as InternalPlaceEvent values. It also receives a
 * PlaceScanState carrying a place search result.
 */
package com.ralrelix.sdk.places2;

import com.ralrelix.internal.location.services.InternalPlaceEvent;

public interface PlaceEventListener {
    void onPlaceUpdated(InternalPlaceEvent placeEvent);
    void onPlaceEntered(InternalPlaceEvent placeEvent);
    void onPlaceExited(InternalPlaceEvent placeEvent);
    void onPlaceSearchResult(PlaceScanState scanState);
}
